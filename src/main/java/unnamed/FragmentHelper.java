/*
 * Static helpers around the support FragmentManager that create fragments by class name through
 * ReflectionUtils, find, show, add, remove and pop fragments, and test visibility. Methods that
 * take a Context cast it to FragmentActivity, so any other Context throws ClassCastException.
 * showOrAddFragment only queues operations on the caller's transaction, and the caller must commit
 * it; removeChildFragment commits its own.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.valteno.android.whitelabel.fragments.media.MediaSectionFragment;
import com.valteno.android.whitelabel.fragments.mediaViewer.VideoFragment;
import com.valteno.android.whitelabel.fragments.mediaViewer.WHTMediaViewerFragment;

public class FragmentHelper {



    public static WHTMediaViewerFragment getMediaViewerFragment()
    {
        // The cast throws ClassCastException if the created object is not a
        // WHTMediaViewerFragment.
        return (WHTMediaViewerFragment) ReflectionUtils.newInstanceOf("WHTMediaViewerFragment");
    }

    public static Fragment findFragmentById(final Context context, final int id)
    {
        return ((FragmentActivity)context).getSupportFragmentManager().findFragmentById(id);
    }

    public static Fragment findChildFragmentByTag(final Fragment parent, final String tag)
    {
        return (parent.getChildFragmentManager().findFragmentByTag(tag));
    }

    public static void showOrAddFragment(final FragmentTransaction transaction,
                                         final Activity parent,
                                         final Fragment fragment,
                                         final String tag,
                                         final int containerId)
    {
        // A container id of 0 leaves the transaction untouched.
        if (containerId != 0)
        {
            if ( fragment.isAdded() )
            { // if the fragment is already in container
                transaction.show(fragment); // show it
                // Also marks the fragment as visible to the user, not just unhidden.
                fragment.setUserVisibleHint(true);
            }
            else
            {
                ViewGroup container = (ViewGroup) parent.findViewById(containerId);
                // A missing container view falls through to add, as does an empty one. Any child
                // view, not only one from a fragment, makes this a replace.
                if (container != null && container.getChildCount() > 0)
                { // if another fragment is in container
                    transaction.replace(containerId, fragment, tag);
                }
                else
                { // or the container is empty
                    transaction.add(containerId, fragment, tag);
                }
            }
        }
    }

    public static void removeChildFragment(final Fragment parent, final Fragment child)
    {
        if (parent != null && child != null)
        {
            final FragmentTransaction transaction = parent.getChildFragmentManager().beginTransaction();
            transaction.remove(child);
            transaction.commit();
        }
    }

    public static void popBackStack(final Context context, final boolean immediate)
    {
        try
        {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. The immediate
            // form pops synchronously; the other is queued. An IllegalStateException is swallowed,
            // so the pop is then skipped without notice.
            if (immediate)
            {
                ((FragmentActivity)context).getSupportFragmentManager().popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            else
            {
                ((FragmentActivity)context).getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        catch (IllegalStateException ex)
        {
        }
    }

    public static boolean isFragmentVisible(Fragment fragment)
    {
        boolean result = false;

        if(fragment != null)
        {
            boolean hidden = fragment.isHidden();
            boolean added = fragment.isAdded();
            boolean detached = fragment.isDetached();

            // Visible means added, not hidden and not detached. A null fragment counts as not
            // visible.
            result = !hidden && added && !detached;
        }

        return result;
    }

    public static MediaSectionFragment createMediaFragment(String type)
    {
        MediaSectionFragment fragment = null;

        if(StringUtils.hasValue(type))
        {
            // Example: type "Radar" gives "WHTRadarFragment". A type with no value returns null
            // without any reflection.
            String fragmentName = String.format("WHT%sFragment", type);

            if(StringUtils.hasValue(fragmentName))
            {
                fragment = (MediaSectionFragment) ReflectionUtils.newInstanceOf(fragmentName);
            }
        }

        return fragment;
    }

    public static VideoFragment newMediaViewerFragment() {

        // Builds the class directly, unlike getMediaViewerFragment, which goes through reflection.
        return new VideoFragment();
    }
}
