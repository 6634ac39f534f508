/*
 * Drives two consent flows: the MoPub personal-info dialog and the Google User Messaging Platform
 * form. initConsent subscribes a status listener and loads the MoPub dialog when it is needed, and
 * stopConsentListening removes that listener. requestConsentUpdate fetches UMP consent info and
 * loads the form if one is available. Once loaded, the form is shown while consent is required.
 * When consent is already obtained and the remote passConsent flag is set, consent is passed to
 * each mediation network that remote config enables. The shared consentInfo must be set by
 * requestConsentUpdate before a loaded form can act.
 */
package app.core

import android.app.Activity
import logging.Logger
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.google.ads.mediation.inmobi.InMobiConsent
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.ironsource.mediationsdk.IronSource
import com.mopub.common.MoPub
import com.mopub.common.privacy.ConsentDialogListener
import com.mopub.common.privacy.ConsentStatusChangeListener
import com.mopub.common.privacy.PersonalInfoManager
import com.mopub.mobileads.MoPubErrorCode
import com.unity3d.ads.metadata.MetaData
import com.vungle.mediation.VungleConsent
import com.vungle.warren.Vungle
import org.json.JSONObject

object ConsentManager{
    var consentInfo: ConsentInformation? = null
    var consentForm: ConsentForm? = null
    /**
     * Fetched when the object is first used. It is nullable, so each MoPub call below goes through
     * ?. and is skipped when it is null.
     */
    private var personalInfoManager: PersonalInfoManager? = MoPub.getPersonalInformationManager()
    /**
     * Assigned in the init block at the bottom, which runs after consentDialogListener is
     * initialized, so the status listener can refer to it.
     */
    private val consentStatusListener: ConsentStatusChangeListener?
    private val consentDialogListener: ConsentDialogListener? = object : ConsentDialogListener {
        // Shows the dialog as soon as it has loaded, so callers of loadConsentDialog need no
        // separate show step.
        override fun onConsentDialogLoaded() {
            Logger.log("Mopub Consent: "+"Dialog loaded")
            personalInfoManager?.showConsentDialog()
        }

        override fun onConsentDialogLoadFailed(errorCode: MoPubErrorCode) {
            Logger.log("Mopub Consent error: "+errorCode.name)
        }
    }
    private fun loadForm(activity: Activity){
        // Loads asynchronously and hands the loaded form to onConsentFormLoadSuccess with the same
        // activity, which that method needs to show the form.
        UserMessagingPlatform.loadConsentForm(activity,{ consentForm ->
            onConsentFormLoadSuccess(activity, consentForm)
        },{ formError ->
            onConsentFormLoadFailure(formError)
        })
    }
    private fun onConsentFormLoadFailure(fail: FormError) {
        Logger.log("Consent form error: "+fail.message)
    }

    private fun onConsentFormLoadSuccess(activity: Activity, loadedConsentForm: ConsentForm) {
        consentForm = loadedConsentForm
        // If consentInfo is still null, the subject is null and no branch matches, so the form is
        // stored but never shown.
        when (consentInfo?.consentStatus){
            ConsentInformation.ConsentStatus.REQUIRED -> {
                Logger.log("Consent status: required")
                // The dismissal error is not inspected. The reload runs back through this method,
                // so the form is shown again only while the status stays REQUIRED.
                consentForm?.show(activity) { error: FormError? ->
                    // Handle dismissal by reloading form.
                    loadForm(activity)
                }
            }
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> {
                Logger.log("Consent status: not required")
            }
            ConsentInformation.ConsentStatus.OBTAINED -> {
                Logger.log("Consent status: obtained")
                // Consent reaches the networks only when the remote passConsent flag is true. Each
                // network is then gated by its own remote key being non-empty or its use flag
                // being true.
                if (RemoteConfigManager.getValue("passConsent").asBoolean()){
                    if (RemoteConfigManager.getValue("appLovinSdkKey").asString().isNotEmpty())
                        AppLovinPrivacySettings.setHasUserConsent(true,activity)
                    if (RemoteConfigManager.getValue("useInmobi").asBoolean()){
                        val consentObject = JSONObject()
                        consentObject.put("gdpr_consent_available", true)
                        consentObject.put("gdpr", "1")
                        InMobiConsent.updateGDPRConsent(consentObject)
                    }
                    if (RemoteConfigManager.getValue("ironSrcAppKey").asString().isNotEmpty())
                        IronSource.setConsent(true)
                    if (RemoteConfigManager.getValue("useUnity").asBoolean()){
                        val metaData = MetaData(activity)
                        metaData["gdpr.consent"] = true
                        metaData.commit()
                    }
                    if (RemoteConfigManager.getValue("useAdcolony").asBoolean()){
                        val adColonyAppOptions = AdColonyMediationAdapter.getAppOptions()
                        adColonyAppOptions.setPrivacyFrameworkRequired("GDPR", true);
                        adColonyAppOptions.setPrivacyConsentString("GDPR", "1");
                    }
                    if (RemoteConfigManager.getValue("vunglePlacementId").asString().isNotEmpty())
                        VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0")
                }
            }
            ConsentInformation.ConsentStatus.UNKNOWN -> Logger.log("Consent status: not unknown")
        }
    }

    private fun onConsentInfoUpdateFailure(fail: FormError) {
        Logger.log("Consent: ${fail.message}")
    }

    private fun onConsentInfoUpdateSuccess(activity: Activity) {
        Logger.log("Consent: INFO SUCCESS")
        // The form is loaded only when UMP reports one as available; otherwise the flow ends here.
        if (consentInfo?.isConsentFormAvailable == true)
            loadForm(activity)
    }

    /**
     * Subscribes the shared listener before deciding, so later status changes can also reload the
     * dialog; stopConsentListening undoes the subscription.
     */
    fun initConsent(){
        personalInfoManager?.subscribeConsentStatusChangeListener(consentStatusListener)
        if (personalInfoManager?.shouldShowConsentDialog() == true) {
            Logger.log("Mopub Consent: "+"Should show dialog")
            personalInfoManager?.loadConsentDialog(consentDialogListener)
        }else{
            Logger.log("Mopub Consent: "+"Should NOT show dialog")
        }
    }
    fun requestConsentUpdate(activity: Activity) {
        // Replaces the shared consentInfo that onConsentFormLoadSuccess reads, so this must run
        // before any form is loaded.
        consentInfo = UserMessagingPlatform.getConsentInformation(activity)
        val consentRequestParameters: ConsentRequestParameters =
            ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()

        consentInfo?.requestConsentInfoUpdate(activity, consentRequestParameters,{
            onConsentInfoUpdateSuccess(activity)},{
            onConsentInfoUpdateFailure(it)
        })
    }
    fun stopConsentListening(){
        personalInfoManager?.unsubscribeConsentStatusChangeListener(consentStatusListener)
    }
    init{
        // On each MoPub status change, this reloads the dialog if MoPub still asks for it, and the
        // dialog listener then shows it. Afterwards it logs the old and new status.
        consentStatusListener = ConsentStatusChangeListener { oldConsentStatus, newConsentStatus, canCollectPersonalInformation ->
                if (personalInfoManager?.shouldShowConsentDialog() == true){
                    personalInfoManager?.loadConsentDialog(consentDialogListener)
                }
                Logger.log("MOPUB CONSENT OLD: %s",oldConsentStatus.name)
                Logger.log("MOPUB CONSENT NEW: %s",newConsentStatus.name)
            }
        }
}
