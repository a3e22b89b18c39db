/*
 * Builds the section items listed in config into fragments and serves them, grouped by section, to
 * the root interface fragment through the AlertDataSource methods. The constructor runs
 * buildFragments at once. For each section it turns every item that has a "class" entry into a
 * fragment created by reflection and configured with merged parameters. attach creates the root
 * interface fragment by reflection from the configured interface name and adds it to the
 * rootInterface container.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.whitelabel.gui.SectionItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class InterfaceManager implements AlertDataSource {

	/**
	 * For example, a root interface "Tabs" gives "activity_tabs", which is then resolved as a
	 * layout resource id.
	 */
	public static int getLayoutId() {
		String id = String.format("activity_%s", AppConfig.getInstance().getRootInterface().toLowerCase());
		return ResourceUtils.getResourceIdByType(id, "layout");
	}

	private Activity activity;
	private BaseWeatherFragment interfaceFragment;
	private List<BaseMediaFragment> fragments;
	private List<List<BaseMediaFragment>> fragmentGroups;

	/**
	 * getChildCount and getAlert both pass each group through here, so counts and lookups always
	 * agree.
	 */
	List<BaseMediaFragment> filterFragments(List<BaseMediaFragment> items) {
		return items;
	}

	@Override
	public int getGroupCount() {
		return fragmentGroups.size();
	}

	@Override
	public int getChildCount(int groupIndex) {
		// An out-of-range group index gives 0 children rather than an exception.
		return ((groupIndex >= 0) && (groupIndex < fragmentGroups.size())) ? filterFragments(fragmentGroups.get(groupIndex)).size() : 0;
	}

	@Override
	public BaseMediaFragment getAlert(int groupIndex, int childIndex) {

		// Any negative or out-of-range index returns null.
		BaseMediaFragment child = null;
		if ((childIndex >= 0) && (groupIndex >= 0) && (groupIndex < fragmentGroups.size())) {
			List<BaseMediaFragment> fragments = filterFragments(fragmentGroups.get(groupIndex));
			if (childIndex < fragments.size()) {
				child = fragments.get(childIndex);
			}
		}
		return child;
	}

	@Override
	public String getGroupTitle(int groupIndex) {

		// Titles come from the config sections, not from fragmentGroups; the two line up because
		// buildFragments adds one group per section, even when the group is empty.
		String title = "";

		List<Object> sections = AppConfig.getInstance().getSections();
		if ((groupIndex >= 0) && (groupIndex < sections.size())) {
			TypedMap section = AppConfig.getInstance().getSection(groupIndex);
			title = (String) section.get("name");
		}

		return title;
	}

	@Override
	public boolean isGroupExpanded(int groupIndex) {
		// A group starts expanded only when its first item's config key is "Location".
		return isItemEnabled(groupIndex, 0);
	}

	@Override
	public boolean isItemEnabled(int groupIndex, int childIndex) {

		boolean result = false;

		BaseMediaFragment item = getAlert(groupIndex, childIndex);
		if (item != null) {

			String selector = item.getConfigKey();
			if ("Location".equals(selector))
				result = true;
		}

		return result;
	}

	public InterfaceManager(Activity activity, BaseWeatherFragment fragment) {
		this.activity = activity;
		interfaceFragment = fragment;

		buildFragments();
	}

	/**
	 * Items without a "class" entry, or whose class cannot be created, are skipped, but their
	 * section still gets a possibly empty group. For example, class "Radar" yields
	 * "WHTRadarFragment". SectionItemListener receives the item's index in the config list, which
	 * can differ from its position in the group once an earlier item has been skipped.
	 */
	private void buildFragments() {

		List<Object> sections = AppConfig.getInstance().getSections();
		TypedMap globalParams = AppConfig.getInstance().getPersistentData();
		List<BaseMediaFragment> fragments = new ArrayList<>();
		List<List<BaseMediaFragment>> fragmentGroups = new ArrayList<>(sections.size());
		for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {

			TypedMap section = AppConfig.getInstance().getSection(sectionIndex);
			List items = (ArrayList) section.getList("items");

			List<BaseMediaFragment> group = new ArrayList<>(items.size());
			for (int index = 0; index < items.size(); index++) {
				Map<String, Object> item = (Map<String, Object>) items.get(index);
				String className = item.containsKey("class") ? item.get("class").toString() : null;
				String templateName = StringUtils.hasValue(className) ? String.format("WHT%sFragment", className) : null;
				if (StringUtils.hasValue(templateName)) {
					BaseMediaFragment fragment = (BaseMediaFragment) ReflectionUtils.newInstanceOf(templateName);
					if (fragment != null) {
						fragment.applyMediaConfig(mergeFeatureParams(new TypedMap(item), globalParams, className));
						fragment.setListener(interfaceFragment);
						fragment.setContentController(new SectionItemListener(sectionIndex, index));

						group.add(fragment);
						fragments.add(fragment);
					}
				}
			}

			fragmentGroups.add(group);
		}

		this.fragments = fragments;
		this.fragmentGroups = fragmentGroups;
	}

	/**
	 * Values stored in persistent data under the class name act as defaults, and the item's own
	 * entries override them through putAll. Without such an entry the item map is used alone.
	 */
	private TypedMap mergeFeatureParams(TypedMap itemMap, TypedMap globalMap, String templateName) {
		TypedMap featureMap = globalMap != null ? globalMap.getMap(templateName) : null;
		if (featureMap != null)
			featureMap.putAll(itemMap);
		return (featureMap != null) ? featureMap : itemMap;
	}

	public BaseWeatherFragment getInterfaceFragment() { return interfaceFragment; }

	/**
	 * The root interface class name is built as "WHT" plus the capitalised root interface name
	 * plus "Interface". executePendingTransactions makes the fragment added by the time attach
	 * returns.
	 */
	public static InterfaceManager attach(FragmentActivity activity) {

        BaseWeatherFragment fragment = (BaseWeatherFragment) ReflectionUtils.newInstanceOf(String.format("WHT%sInterface", StringUtils.capitalize(AppConfig.getInstance().getRootInterface())));

        InterfaceManager interfaceManager = new InterfaceManager(activity, fragment);
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.rootInterface, fragment);
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
		return interfaceManager;
	}

	/**
	 * Removes whatever fragment currently sits in rootInterface; if there is none, nothing
	 * happens.
	 */
	public void detach(FragmentActivity activity) {

		Fragment fragment = FragmentHelper.findFragmentById(activity,R.id.rootInterface);
		if (fragment != null) {

			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(fragment);
			fragmentTransaction.commit();
			fragmentManager.executePendingTransactions();
		}
	}
}
