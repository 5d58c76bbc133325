/*
 * Registers the device's Firebase Cloud Messaging token with Amazon SNS as a platform endpoint,
 * subscribes that endpoint to the user's topic, and removes it again on unregister. register reads
 * the identity pool, ARNs and region from the current user, builds a Cognito-backed SNS client,
 * then asks Firebase for the token. When the token arrives, registerTask runs
 * subscribeAWSForEndpoint on the IO scheduler, which reuses or creates the endpoint, unsubscribes
 * dead or duplicate topic subscriptions, subscribes once more and prunes the user's stored VoIP
 * endpoints. The client, ARNs and progress stage live in instance fields while the token lives in
 * the companion object, so unregister and recreateEndpoint expect register to have built the
 * client and received a token first.
 */
package com.almenix.mightycall.managers.push.aws

import com.amazonaws.AmazonClientException
import com.amazonaws.auth.CognitoCredentialsProvider
import com.amazonaws.regions.Regions
import com.amazonaws.services.sns.AmazonSNS
import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import com.amazonaws.services.sns.model.DeleteEndpointRequest
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest
import com.amazonaws.services.sns.model.GetEndpointAttributesResult
import com.amazonaws.services.sns.model.InvalidParameterException
import com.amazonaws.services.sns.model.ListSubscriptionsByTopicRequest
import com.amazonaws.services.sns.model.ListSubscriptionsByTopicResult
import com.amazonaws.services.sns.model.NotFoundException
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest
import com.amazonaws.services.sns.model.SubscribeRequest
import com.amazonaws.services.sns.model.UnsubscribeRequest
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.push.PushNotificationsInterface
import com.almenix.mightycall.network.repositories.ConfigurationRepository
import com.almenix.mightycall.preferences.PreferencesStore
import com.almenix.mightycall.ui.settings.pushnotifications.PushNotificationsSettingsManager
import com.almenix.mightycall.util.Log
import android.os.Build
import android.text.TextUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Callable

class AWSManager : PushNotificationsInterface {
    /**
     * Topic that endpoints subscribe to; set from the user's topic ARN in registerAtAWS and used
     * both for listing subscriptions and for subscribing.
     */
    private var topicArn: String? = null
    /**
     * Built in registerAtAWS and null before that, so SNS calls made earlier are skipped where
     * reached through ?. and throw where reached through !!.
     */
    private var awsSNS: AmazonSNS? = null
    /**
     * ARN from the last successful subscribe; unregisterTask needs it non-null to unsubscribe and
     * clears it afterwards.
     */
    private var subscribeArn: kotlin.String? = null
    /**
     * This device's endpoint ARN, set by createEndpoint, copied from the application's stored
     * endpoint, or replaced by recreateEndpointTask.
     */
    private var endpointArn: kotlin.String? = null
    /**
     * Progress marker shown in diagnostics: -1 once registerAtAWS starts, then 0 to 5 as
     * subscribeAWSForEndpoint advances, where 1 appears only when a new endpoint is created and 3
     * only when attributes are rewritten.
     */
    private var subscriptionStage = -1
    /**
     * Text of the last registerTask failure, kept only for the diagnostic string.
     */
    private var awsError: kotlin.String? = null
    /**
     * Cleared when a token is requested and set when registerTask starts, so diagnostics show
     * whether the token callback reached the background task.
     */
    private var taskWasExecuted = false
    /**
     * The user's base application ARN with the getAWSAppName suffix appended; createEndpoint and
     * recreateEndpointTask need it to create endpoints.
     */
    private var platformApplicationArn: kotlin.String? = null
    val TAG = "AWSManager"
    /**
     * Does nothing unless a user exists with a non-empty identity pool; every other value is
     * passed through unchecked to registerAtAWS.
     */
    override fun register() {
        val user = MightyCallApplication.getInstance().user
        if (user != null && !user.awsidentitypool.isNullOrEmpty()) {
            val cognitoIdentityPoolId = user.awsidentitypool
            val applicationARN = user.awsapparn + getAWSAppName()
            val userTopicARN = user.awsusertopicarn
            val region = user.awsregion
            registerAtAWS(cognitoIdentityPoolId, applicationARN, userTopicARN, region)
        }
    }

    /**
     * Starts removeEndpoint and the unsubscribe as two independent IO-scheduler singles, so
     * neither waits for the other.
     */
    override fun unregister() {
        removeEndpoint()
        Log.d(TAG, "unregisterAtAWS Start")
        val unregisterSingle = Single.fromCallable(Callable { unregisterTask(this) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The FCM token is deleted whenever unregisterTask returns, whether true or false, because
        // that task catches its own SNS errors; only an error thrown outside its try skips the
        // deletion.
        unregisterSingle.subscribe({ result ->
            Log.d(TAG, "unregisterAtAWS " + "result=" + result)
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener {
                Log.d(TAG, "unregisterAtAWS " + "fcm token deleted")
            }
        }) { throwable -> Log.d(TAG, "unregisterAtAWS " + "error=" + throwable.message) }
    }

    /**
     * Rebuilds the endpoint off the main thread through recreateEndpointTask; the Boolean outcome
     * is only logged.
     */
    override fun recreateEndpoint() {
        Log.d(TAG, "reCreateEndpoint Start")
        val reCreateEndpointSingle =
            Single.fromCallable(Callable { recreateEndpointTask(this) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        reCreateEndpointSingle.subscribe({ result ->
            Log.d(TAG, "reCreateEndpoint " + "result=" + result)
        }) { throwable -> Log.d(TAG, "reCreateEndpoint " + "error=" + throwable.message) }
    }

    /**
     * Supplies the suffix that register appends to the user's base application ARN.
     */
    private fun getAWSAppName(): kotlin.String {
        ConfigurationRepository.getNameOfEnvironment(PreferencesStore.ENVIRONMENT_PREFERENCES)
        return ConfigurationManager.aWSAppNameProduction
    }

    private fun registerAtAWS(
        cognitoIdentityPoolId: String,
        applicationARN: kotlin.String,
        userTopicARN: kotlin.String,
        region: kotlin.String
    ) {
        var credentialsProvider: CognitoCredentialsProvider
        Log.d(TAG, "registerAtAWS -> enabled:true")
        // Resetting the stage and storing diagnostics before any network work makes the stored
        // text reflect a fresh attempt.
        subscriptionStage = -1
        AWSStorage.diagInfoString = diagInfoString
        //initialize the Amazon Cognito credentials provider
        if ("eu-west-1".equals(region, true)) {
            // Region names match case-insensitively, so "EU-WEST-1" picks EU_WEST_1, while any
            // region outside the four listed, such as "ap-south-1", gets a US_EAST_1 credentials
            // provider.
            credentialsProvider = CognitoCredentialsProvider(
                cognitoIdentityPoolId,  // Identity pool ID
                Regions.EU_WEST_1 // Region
            )
        } else if ("eu-central-1".equals(region, true)) {
            credentialsProvider = CognitoCredentialsProvider(
                cognitoIdentityPoolId,  // Identity pool ID
                Regions.EU_CENTRAL_1 // Region
            )
        } else if ("us-west-1".equals(region, true)) {
            credentialsProvider = CognitoCredentialsProvider(
                cognitoIdentityPoolId,  // Identity pool ID
                Regions.US_WEST_1 // Region
            )
        } else if ("us-west-2".equals(region, true)) {
            credentialsProvider = CognitoCredentialsProvider(
                cognitoIdentityPoolId,  // Identity pool ID
                Regions.US_WEST_2 // Region
            )
        } else {
            credentialsProvider = CognitoCredentialsProvider(
                cognitoIdentityPoolId,  // Identity pool ID
                Regions.US_EAST_1 // Region
            )
        }
        Log.d(
            TAG,
            "pool:" + cognitoIdentityPoolId + ",platformArn:" + applicationARN + ",topicARN:" + userTopicARN
        )
        awsSNS = AmazonSNSClient(credentialsProvider)
        // The SNS host is built from the raw region string, not from the Regions value, so for
        // "ap-south-1" SNS calls go to sns.ap-south-1.amazonaws.com even though Cognito uses
        // US_EAST_1.
        awsSNS!!.setEndpoint("sns.$region.amazonaws.com")
        platformApplicationArn = applicationARN
        topicArn = userTopicARN
        // This only starts the asynchronous token request, so updateProfile runs right after it,
        // before any endpoint or subscription exists.
        registerWithAWSSNS()
        updateProfile()
    }

    private fun registerWithAWSSNS() {
        taskWasExecuted = false
        Log.d(TAG, "registerWithAWSSNS()")
        // A Play Services Task listener added without an executor runs on the main thread, so
        // onRegistrationComplete itself does no blocking SNS work.
        FirebaseMessaging.getInstance().token
        .addOnCompleteListener(this::onRegistrationComplete)
    }

    /**
     * A failed token fetch returns without subscribing and leaves mRegistrationStringID at
     * whatever value it held before.
     */
    private fun onRegistrationComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            Log.w(TAG, "FCM getInstanceId failed", task.exception)
            return
        }
        if (!task.isComplete) {
            Log.w(TAG, "FCM getInstanceId failed", task.exception)
            return
        }
        // Get new Instance ID token
        mRegistrationStringID = task.result
        // Stored after the token is set, so the diagnostic text now shows instanceIDAvailable as
        // true.
        AWSStorage.diagInfoString = diagInfoString
        Log.d(TAG, "FCM token after:" + mRegistrationStringID)
        // registerTask makes blocking SNS calls, hence the IO scheduler; its result and any error
        // are only logged back on the main thread.
        val sendToSubscribeTask = Single.fromCallable(
            Callable { registerTask(this) }).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
        sendToSubscribeTask.subscribe({ result ->
            Log.d(TAG, "subscribeAWSForEndpoint " + "result=" + result)
        }) { throwable -> Log.d(TAG, "subscribeAWSForEndpoint " + "error=" + throwable.message) }
    }

    /**
     * Rebuilt from the current fields on every read; null fields print as "null", because both
     * string templates and StringBuilder.append write that text for null.
     */
    private val diagInfoString: kotlin.String
        get() {
            val sb = StringBuilder()
            sb.append("\nPush Info: ========\n")
            sb.append("instanceIDAvailable: ")
            if (TextUtils.isEmpty(mRegistrationStringID)) {
                sb.append("false\n")
            } else {
                sb.append("true\n")
            }
            sb.append("token: $mRegistrationStringID\n")
            sb.append("stage: ").append(subscriptionStage).append("\n")
            sb.append("awsError: ").append(awsError).append("\n")
            sb.append("taskWasExecuted: ").append(taskWasExecuted).append("\n")
            sb.append("ARNs:\n")
            sb.append("platformApplicationArn: ").append(platformApplicationArn).append("\n")
            sb.append("topicArn: ").append(topicArn).append("\n")
            sb.append("endpointArn: ").append(endpointArn).append("\n")
            sb.append("subscribeArn: ").append(subscribeArn).append("\n")
            val user = MightyCallApplication.getInstance().user
            if (user != null) {
                val endpoints = user.voipEndpoints
                if (endpoints != null) {
                    sb.append("voipEndpoints: ").append(endpoints).append("\n")
                }
            }
            return sb.toString()
        }

    companion object {
        /**
         * Kept in the companion object, so the token is shared by every AWSManager instance and
         * outlives any one of them; unregisterTask sets it back to null.
         */
        private var mRegistrationStringID: String? = null

        /**
         * Needs a client, a token and a subscription ARN; if any is missing it returns false
         * without a network call, and after a success the cleared fields make a second call return
         * false as well.
         */
        private fun unregisterTask(manager: AWSManager): Boolean {
            var result = false
            Log.d(manager.TAG, "unregisterAtAWSTask")
            if (manager.awsSNS != null && mRegistrationStringID != null && manager.subscribeArn != null) {
                try {
                    val unregisterRequest = UnsubscribeRequest()
                    unregisterRequest.subscriptionArn = manager.subscribeArn
                    manager.awsSNS?.unsubscribe(unregisterRequest)
                    mRegistrationStringID = null
                    manager.subscribeArn = null
                    result = true
                } catch (e: java.lang.Exception) {
                    Log.d(manager.TAG, "unregisterAtAWSTask error: " + e.message)
                }
            }
            return result
        }

        /**
         * If the first attempt throws, its text goes to awsError and the stored endpoint is
         * cleared, which sends the retry down subscribeAWSForEndpoint's createEndpoint branch; the
         * retry's outcome decides the result. An early return during an active SIP session counts
         * as success.
         */
        private fun registerTask(manager: AWSManager): Boolean {
            var result = false
            try {
                manager.taskWasExecuted = true
                manager.subscribeAWSForEndpoint()
                result = true
            } catch (subscribeException: Throwable) {
                manager.awsError = subscribeException.toString()
                try {
                    MightyCallApplication.getInstance().awsEndpoint = null
                    manager.subscribeAWSForEndpoint()
                    result = true
                } catch (retryException: Throwable) {
                    if (!TextUtils.isEmpty(retryException.message)) {
                        // An exception with an empty message keeps the first attempt's error text
                        // in awsError.
                        manager.awsError = retryException.message
                    }
                    result = false
                    return result
                }
                // Reached only after a successful retry, so the stored diagnostics include the
                // first failure in awsError.
                AWSStorage.diagInfoString = manager.diagInfoString
            }

            return result
        }

        /**
         * Returns true without doing anything when no endpoint is known. Otherwise it deletes the
         * old endpoint and ignores delete errors, returns false if the token is empty or the
         * platform ARN is null, and creates and subscribes a new endpoint.
         */
        private fun recreateEndpointTask(manager: AWSManager): Boolean {
            var result = false
            Log.d(manager.TAG, "remove endpoint task")
            if (manager.endpointArn != null) {
                val request = DeleteEndpointRequest()
                request.endpointArn = manager.endpointArn
                try {
                    manager.awsSNS?.deleteEndpoint(request)
                } catch (e: java.lang.Exception) {
                    Log.d(manager.TAG, "reCreateEndpointSync error: " + e.message)
                }
                val endpointRequest = CreatePlatformEndpointRequest()
                if (!TextUtils.isEmpty(mRegistrationStringID)) {
                    endpointRequest.token = mRegistrationStringID
                } else {
                    return result
                }
                if (manager.platformApplicationArn != null) {
                    endpointRequest.platformApplicationArn = manager.platformApplicationArn
                } else {
                    return result
                }
                val user = MightyCallApplication.getInstance().user
                if (user != null) {
                    // With a user, the value looks like "login:maker:model:13", which has three
                    // ':' separators, the count validateEndpoints requires for an enabled endpoint
                    // to be kept.
                    endpointRequest.customUserData =
                        user.login + ":" + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE
                } else {
                    // Without a user, the login is replaced by "Android" plus the release, as in
                    // "Android 13:maker:model:13", which keeps the same three separators.
                    endpointRequest.customUserData =
                        "Android " + Build.VERSION.RELEASE + ":" + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE
                }
                try {
                    manager.endpointArn =
                        manager.awsSNS!!.createPlatformEndpoint(endpointRequest).endpointArn
                    // Stored on the application object so the next subscribeAWSForEndpoint run
                    // reuses this endpoint instead of creating one.
                    MightyCallApplication.getInstance().awsEndpoint = manager.endpointArn
                    val subscribeRequest = SubscribeRequest()
                    subscribeRequest.topicArn = manager.topicArn
                    subscribeRequest.protocol = "application"
                    subscribeRequest.endpoint = manager.endpointArn
                    manager.subscribeArn = manager.awsSNS!!.subscribe(subscribeRequest).subscriptionArn
                    AWSStorage.diagInfoString = manager.diagInfoString
                } catch (ipe: InvalidParameterException) {
                    // removeEndpoint deletes whatever endpointArn holds at that moment, on its own
                    // IO single, so this task does not wait for it.
                    manager.removeEndpoint()
                } catch (e: java.lang.Exception) {
                    Log.d(manager.TAG, "reCreateEndpointSync error: " + e.message)
                }
            }
            // Every path that gets past both checks returns true, including paths where creating
            // or subscribing threw.
            result = true
            return result
        }
    }

    // region Endpoints
    private fun createEndpoint() {
        // Unlike recreateEndpointTask, this uses the token and platform ARN without checking them,
        // and any createPlatformEndpoint error propagates to subscribeAWSForEndpoint and from
        // there to registerTask's catch.
        Log.d(TAG, "createEndpoint")
        val createEndpointRequest = CreatePlatformEndpointRequest()
        createEndpointRequest.token = mRegistrationStringID
        createEndpointRequest.platformApplicationArn = platformApplicationArn
        // Custom user data: "<login or Android version>:manufacturer:model:Android version"
        val user = MightyCallApplication.getInstance().user
        if (user != null) {
            createEndpointRequest.customUserData =
                user.login + ":" + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE
        } else {
            createEndpointRequest.customUserData =
                "Android " + Build.VERSION.RELEASE + ":" + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE
        }
        // The new ARN is written to the application's stored endpoint only later, by
        // subscribeAWSForEndpoint.
        endpointArn = awsSNS!!.createPlatformEndpoint(createEndpointRequest).endpointArn
        AWSStorage.diagInfoString = diagInfoString
    }

    /**
     * Yields true when there is no endpoint, when the client is null, or when the delete succeeds,
     * and false only when the delete throws; endpointArn and the application's stored endpoint
     * keep their values.
     */
    private fun removeEndpoint() {
        Log.d(TAG, "removeEndpoint Start")
        val removeEndpointSingle =
            Single.fromCallable(Callable<Boolean> {
                if (endpointArn != null) {
                    val removeEndpointRequest = DeleteEndpointRequest()
                    removeEndpointRequest.endpointArn = endpointArn
                    try {
                        awsSNS?.deleteEndpoint(removeEndpointRequest)
                    } catch (e: java.lang.Exception) {
                        return@Callable false
                    }

                }
                return@Callable true
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())


        removeEndpointSingle.subscribe({ result: Boolean ->
            Log.d(TAG, "removeEndpoint " + "result=" + result)
        }) { throwable: Throwable ->
            Log.d(TAG, "removeEndpoint " + "error=" + throwable.message)
        }
    }

    /**
     * The push template, the date and time formats and mobileAppView are overwritten on every
     * registration, while the activity types and phone filter are set only while
     * awsPushActivityTypes is still -1, so values already set are left alone.
     */
    private fun updateProfile() {
        val pushTemplate =
            PushNotificationsSettingsManager().getPushTemplate()

        val user = MightyCallApplication.getInstance().user
        user!!.awsPushTemplatesNew = pushTemplate
        user.awsPushFormatDate = "MMMM dd, yyyy"
        user.awsPushFormatTime = "hh:mm tt"
        user.mobileAppView = 1
        if (user.awsPushActivityTypes == -1) {
            user.awsPushActivityTypes = 1064
            // The filter starts as the user's bNumbers list and is saved with the other fields
            // through updateUser.
            user.awsPushTelephonesFilter = user.bNumbers as ArrayList<String?>
        }
        MightyCallApplication.getInstance().updateUser(user)
    }
    /**
     * Checks each stored VoIP endpoint name, read as the ARN awsapparn plus the name, and batches
     * every rejected name into one removeVoipEndpoints call.
     */
    private fun validateEndpoints() {
        val user = MightyCallApplication.getInstance().user
        if (user != null) {
            if (user.voipEndpoints != null && user.voipEndpoints!!.size > 0) {
                val endpointsToCheck: List<String> = user.voipEndpoints!!
                val userContact = user.login
                val appArn = user.awsapparn
                val endpointsToRemove: ArrayList<String> =
                    ArrayList()
                for (endpointName in endpointsToCheck) {
                    var endpointChangeNeeded = false
                    try {
                        val getEndpointAttributesRequest =
                            GetEndpointAttributesRequest()
                                .withEndpointArn(user.awsapparn + endpointName)
                        val endpointAttributes =
                            awsSNS!!
                                .getEndpointAttributes(
                                    getEndpointAttributesRequest
                                )
                        if (endpointAttributes.attributes["Enabled"].equals("true", true)) {
                            // An enabled endpoint is kept only if its custom user data has at least three ':' separators
                            val customUserData = endpointAttributes.attributes["CustomUserData"]
                            // Subtracting the length without ':' counts the separators, so
                            // "login:maker:model:13" gives 3 and stays, while "device:13" gives 1
                            // and is removed.
                            if (customUserData!!.length - customUserData.replace(
                                    ":",
                                    ""
                                ).length < 3
                            ) {
                                endpointChangeNeeded = true
                            }
                        } else {
                            // A disabled endpoint is always dropped, whatever its user data holds.
                            endpointChangeNeeded = true
                        }
                    } catch (err: NotFoundException) {
                        Log.d(TAG, "validateEndpoints() NotFoundException - missing ep")
                        // An endpoint SNS no longer knows is dropped, while any other error leaves
                        // the name in place because the flag stays false.
                        endpointChangeNeeded = true
                    } catch (e: Throwable) {
                    }
                    if (endpointChangeNeeded) {
                        endpointsToRemove.add(endpointName)
                    }
                }
                if (endpointsToRemove.size > 0) {
                    MightyCallApplication.getInstance().removeVoipEndpoints(endpointsToRemove)
                }
            }
        }
    }
    //endregion

    private fun subscribeAWSForEndpoint() {
        // During an active SIP session nothing is changed, and registerTask still reports success.
        if(MightyCallApplication.getInstance().sipManager.isActiveSession){
            return
        }
        subscriptionStage = 0
        Log.d(TAG, "subscribeAWSForEndpoint: , app: " + MightyCallApplication.getInstance())
        // Without a stored endpoint a new one is created; otherwise the stored ARN is reused and
        // checked against SNS.
        if (MightyCallApplication.getInstance().awsEndpoint == null) {
            subscriptionStage = 1
            createEndpoint()
        } else {
            endpointArn =
                MightyCallApplication.getInstance().awsEndpoint
            Log.d(TAG, "subscribeAWSForEndpoint: endpointArn:$endpointArn")
            var endpointUpdateNeeded: Boolean
            try {
                val getEndpointState = GetEndpointAttributesRequest()
                    .withEndpointArn(endpointArn)
                val endpoinAttributes: GetEndpointAttributesResult =
                    awsSNS!!
                        .getEndpointAttributes(getEndpointState)
                // An update is needed when SNS holds a different token than the current FCM token,
                // for example after the token was rotated, or when Enabled is anything other than
                // "true" in any letter case.
                endpointUpdateNeeded =
                    (endpoinAttributes.attributes["Token"]
                            != mRegistrationStringID
                            || !endpoinAttributes.attributes["Enabled"].equals(
                        "true",
                        true
                    ))
            } catch (e: Throwable) {
                // Any failure to read the stored endpoint, such as when it was deleted, leads to a
                // new endpoint, and no attribute update is attempted for it.
                createEndpoint()
                endpointUpdateNeeded = false
            }
            subscriptionStage = 2
            Log.d(TAG, "subscribeAWSForEndpoint: updateNeeded:$endpointUpdateNeeded")

            if (endpointUpdateNeeded) {
                subscriptionStage = 3

                // All three attributes are rewritten together, which re-enables the endpoint and
                // sets the current token and a user-data string in the same format createEndpoint
                // uses.
                val attributes: MutableMap<String, String?> = HashMap()
                val user = MightyCallApplication.getInstance().user
                var FCMEndpointValue =
                    "Android " + Build.VERSION.RELEASE + ":" + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE
                if (user != null) {
                    val userContact = user.login
                    FCMEndpointValue =
                        StringBuilder().append(userContact).append(":")
                            .append(Build.MANUFACTURER)
                            .append(":")
                            .append(Build.MODEL).append(":")
                            .append(Build.VERSION.RELEASE).toString()
                }
                attributes["CustomUserData"] = FCMEndpointValue
                attributes["Token"] = mRegistrationStringID
                attributes["Enabled"] = "true"
                val setEndpointAttributesReq = SetEndpointAttributesRequest()
                    .withEndpointArn(
                        endpointArn
                    )
                    .withAttributes(attributes)
                awsSNS?.setEndpointAttributes(setEndpointAttributesReq)
            }
        }
        // Saved so the next run takes the reuse branch with this ARN.
        MightyCallApplication.getInstance().awsEndpoint = endpointArn
        subscriptionStage = 4
        // Pages through every subscription on the topic, following nextToken until SNS returns a
        // null or empty one.
        val listSubscriptionsRequest =
            ListSubscriptionsByTopicRequest(topicArn)
        var listSubscriptionsResult: ListSubscriptionsByTopicResult? =
            awsSNS!!.listSubscriptionsByTopic(listSubscriptionsRequest)
        AWSStorage.diagInfoString = diagInfoString
        Log.d(TAG, "listSubscriptionsRequest")
        while (listSubscriptionsResult != null) {
            if (listSubscriptionsResult.subscriptions != null) {
                for (subscription in listSubscriptionsResult.subscriptions) {
                    var deleteSubscription = false
                    // Subscriptions of any endpoint on the topic are checked, not only this
                    // device's, and any whose endpoint is disabled, missing or unreadable gets
                    // unsubscribed.
                    try {
                        val getEndpointState =
                            GetEndpointAttributesRequest()
                                .withEndpointArn(
                                    subscription.endpoint
                                )
                        val endpoinAttributes =
                            awsSNS!!.getEndpointAttributes(getEndpointState)
                        if (!endpoinAttributes.attributes
                                ["Enabled"].equals(
                                "true", true
                            )
                        ) {
                            deleteSubscription = true
                        }
                    } catch (err: NotFoundException) {
                        Log.d(TAG, "Not found")
                        deleteSubscription = true
                    } catch (e: Throwable) {
                        Log.d(TAG, "Problem Endpoint")
                        deleteSubscription = true
                    }
                    // The own subscription is removed too; it is subscribed again below
                    if (!deleteSubscription && subscription.endpoint.equals(
                            endpointArn,
                            true
                        )
                        && "application".equals(subscription.protocol, true)
                    ) {
                        deleteSubscription = true
                    }
                    if (deleteSubscription) {
                        // Only AmazonClientException is caught here, so any other exception ends
                        // the scan and propagates to registerTask.
                        try {
                            Log.d(TAG, "Deleting subscription")
                            val request = UnsubscribeRequest()
                            request.subscriptionArn = subscription.subscriptionArn
                            awsSNS?.unsubscribe(request)
                        } catch (awsException: AmazonClientException) {
                            Log.d(TAG, "Error deleting subscription")
                        }

                    }
                }
            }
            val nextToken = listSubscriptionsResult.nextToken
            if (!TextUtils.isEmpty(nextToken)) {
                listSubscriptionsResult = awsSNS!!.listSubscriptionsByTopic(
                    ListSubscriptionsByTopicRequest(
                        topicArn,
                        nextToken
                    )
                )
            } else {
                listSubscriptionsResult = null
            }
        }
        // Subscribing after the scan means the application subscriptions this endpoint already had
        // are replaced by this one, and subscribeArn refers to the new subscription.
        subscriptionStage = 5
        val request = SubscribeRequest()
        Log.d(TAG, "subscribeRequest:$endpointArn")
        request.topicArn = topicArn
        request.protocol = "application"
        request.endpoint =
            endpointArn
        val subscribeResult = awsSNS!!.subscribe(request)
        subscribeArn = subscribeResult.subscriptionArn
        Log.d(TAG, "got subscription->$subscribeArn")
        AWSStorage.diagInfoString = diagInfoString
        // Runs last and uses the same client; per-endpoint errors are handled inside it, so the
        // subscription made above stays in place.
        validateEndpoints()
    }
}
