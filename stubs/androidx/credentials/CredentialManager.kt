// Stands in for androidx.credentials (an AAR): the credential manager with a passkey provider on this
// device that keeps its keys in memory (an EC P-256 key per relying party) and signs with them.
package androidx.credentials

import android.content.Context
import android.util.Base64
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.UUID
import org.json.JSONObject

abstract class Credential
abstract class CredentialOption
abstract class CreateCredentialRequest
abstract class CreateCredentialResponse

class CreatePublicKeyCredentialRequest(val requestJson: String) : CreateCredentialRequest()
class CreatePublicKeyCredentialResponse(val registrationResponseJson: String) : CreateCredentialResponse()
class GetPublicKeyCredentialOption(val requestJson: String) : CredentialOption()
class GetPasswordOption : CredentialOption()
class GetCredentialRequest(val credentialOptions: List<CredentialOption>)
class GetCredentialResponse(val credential: Credential)
class PublicKeyCredential(val authenticationResponseJson: String) : Credential()

interface CredentialManager {
    suspend fun createCredential(context: Context, request: CreateCredentialRequest): CreateCredentialResponse

    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse

    companion object {
        /**
         * Every context gets this one in-memory provider, so passkeys die with the process;
         * androidx goes through the system's credential providers.
         */
        fun create(context: Context): CredentialManager = DevicePasskeys
    }
}

/** The device's passkeys; `userCancels` is the user dismissing the system sheet. */
object DevicePasskeys : CredentialManager {
    private const val CANCELED = "android.credentials.CreateCredentialException.TYPE_USER_CANCELED"
    private val keys = LinkedHashMap<String, Pair<String, KeyPair>>()
    @Volatile var userCancels = false

    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    private fun clientData(type: String, challenge: String, rpId: String) =
        JSONObject().put("type", type).put("challenge", challenge).put("origin", "android:apk-key-hash:$rpId").toString().toByteArray()

    override suspend fun createCredential(context: Context, request: CreateCredentialRequest): CreateCredentialResponse {
        if (request !is CreatePublicKeyCredentialRequest) throw CreateCredentialException("android.credentials.CreateCredentialException.TYPE_NO_CREATE_OPTIONS", "no passkey provider for this request")
        if (userCancels) throw CreateCredentialException(CANCELED, "User cancelled the passkey registration")
        val json = JSONObject(request.requestJson)
        val rpId = json.getJSONObject("rp").getString("id")
        val pair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        val id = b64(UUID.randomUUID().toString().toByteArray())
        // Registering again for the same rp id replaces its passkey.
        keys[rpId] = id to pair
        val response = JSONObject()
            .put("clientDataJSON", b64(clientData("webauthn.create", json.getString("challenge"), rpId)))
            .put("publicKey", b64(pair.public.encoded))
        // A WebAuthn registration response would also carry an attestationObject; this one has
        // only clientDataJSON and the raw public key.
        return CreatePublicKeyCredentialResponse(JSONObject().put("id", id).put("rawId", id).put("type", "public-key").put("response", response).toString())
    }

    override suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        if (userCancels) throw GetCredentialException("android.credentials.GetCredentialException.TYPE_USER_CANCELED", "User cancelled the passkey sign-in")
        val option = request.credentialOptions.filterIsInstance<GetPublicKeyCredentialOption>().firstOrNull()
        val json = JSONObject(option?.requestJson ?: "{}")
        val rpId = json.optString("rpId")
        val (id, pair) = keys[rpId] ?: throw GetCredentialException("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", "No passkey for $rpId")
        val data = clientData("webauthn.get", json.getString("challenge"), rpId)
        // Signs only the client data bytes, whereas a WebAuthn assertion signs authenticator data
        // plus the SHA-256 of clientDataJSON.
        val signature = Signature.getInstance("SHA256withECDSA").run { initSign(pair.private); update(data); sign() }
        val response = JSONObject().put("clientDataJSON", b64(data)).put("signature", b64(signature))
        return GetCredentialResponse(PublicKeyCredential(JSONObject().put("id", id).put("type", "public-key").put("response", response).toString()))
    }
}
