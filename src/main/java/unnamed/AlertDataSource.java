package unnamed;

/**
 * Provides info/data for making an alert tab
 */
public interface AlertDataSource {

    /**
     * @return int for number of groups in group list
     */
    public int getGroupCount();
    /**
     * @param groupPos Group position
     * @return int for number of children
     */
    public int getChildCount(final int groupPos);

    /**
     * @param groupPos Group position
     * @param childPos Child position
     * @return boolean reflecting whether an item is clickable/enabled or not
     */
    public boolean isItemEnabled(final int groupPos, final int childPos);

    /**
     * @param groupPos  Group position to get media fragment/item from
     * @param childPos  Child position to get media fragment/item from
     * @return Fragment derived from BaseMediaFragment
     */
    public BaseMediaFragment getAlert(final int groupPos, final int childPos);

    /**
     * @param groupPos Group position for view expansion
     * @return boolean reflecting if the group should be expanded or collapsed
     */
    public boolean isGroupExpanded(final int groupPos);

    /**
     * @param groupPos Group position for group title
     * @return String title of group
     */
    public String getGroupTitle(final int groupPos);


}
