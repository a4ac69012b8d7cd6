/*
 * Pushable adapter for the Firebase push module. It reports a fixed adapter version. It also
 * checks that every string resource named in a manifest meta-data entry exists. validate returns
 * null on success and an error with code 5999 otherwise.
 */
package com.pridalio.android.gamebase.push.fcm

import android.content.Context
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.util.getMetaDataValue
import com.pridalio.android.gamebase.resource.ResourceUtil

@Keep
object PushFcm : Pushable {
    override fun getAdapterVersion(): String = "2.65.1"

    override fun validate(context: Context): GamebaseException? {
        try {
            // Only the first element of the returned pair is read. Its default is null, which
            // means no check is made.
            val sValidateResources = getMetaDataValue(
                context,
                "com.gamebase.sdk.push.firebase.resources_validate", null
            )
            // values 리소스 키 검사
            if (sValidateResources.first != null) {
                // The split does not trim, so "app_id, key" looks up "app_id" and " key".
                val validateParams = sValidateResources.first?.split(",")
                validateParams?.forEach { param ->
                    val id = ResourceUtil.getResourceId(context, param, "string")
                    // The first missing name ends the loop and is placed in the message. Later
                    // names are not checked.
                    if (!ResourceUtil.isValidResourceId(id)) {
                        return GamebaseError.newErrorWithAppendMessage(
                            PushFcm::class.java.name,
                            5999,
                            "While using the Push-FCM module, " + "the '" + param + "' value is not defined."
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception thrown during the lookups is wrapped with the same 5999 code.
            return GamebaseException(PushFcm::class.java.name, 5999, e)
        }
        // Reached when the meta-data entry is absent or when every listed resource resolves.
        return null
    }
}
