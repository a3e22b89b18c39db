// Stand-in for the FreeWheel ad SDK: IAdContext, one ad request and its answer.
package tv.freewheel.ad.interfaces;

import android.app.Activity;

/**
 * FreeWheel's IAdContext declares many more methods than this stub does.
 */
public interface IAdContext {

    IConstants getConstants();

    void setProfile(String networkProfile, String globalProfile, String fallbackProfile, String fallbackNetworkProfile);

    void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, int fallbackId);

    void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width, int height, String slotProfile,
                                       boolean acceptCompanion, String acceptPrimaryContentType, String acceptContentType);

    void setActivity(Activity activity);

    void addEventListener(String eventName, IEventListener listener);

    void submitRequest(double timeoutSeconds);

    ISlot getSlotByCustomId(String customId);
}
