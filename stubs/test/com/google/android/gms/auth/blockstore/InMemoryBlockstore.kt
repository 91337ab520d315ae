/*
 * Stand-in for Google Play services' Block Store client (play-services-auth-blockstore), which needs the
 * Play services app: an in-memory BlockstoreClient, handed out by ShadowBlockstore in place of
 * Blockstore.getClient when a Robolectric test names it in @Config(shadows = ...). It lives in the
 * library's package to build RetrieveBytesResponse and BlockstoreData, whose constructors are package-private.
 */
package com.google.android.gms.auth.blockstore

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.ApiKey
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object InMemoryBlockstoreClient : BlockstoreClient {
    val entries = mutableMapOf<String, ByteArray>()
    var endToEndEncryption = false

    /** When set, the next call fails as Play services reports an error; later calls work again. */
    var failNextCall = false

    private fun <T> answer(result: () -> T): Task<T> {
        if (!failNextCall) return Tasks.forResult(result())
        failNextCall = false
        return Tasks.forException(ApiException(Status.RESULT_INTERNAL_ERROR))
    }

    override fun retrieveBytes(request: RetrieveBytesRequest): Task<RetrieveBytesResponse> = answer {
        RetrieveBytesResponse(Bundle(), request.keys.filter { it in entries }.map { RetrieveBytesResponse.BlockstoreData(entries.getValue(it), it) })
    }

    override fun retrieveBytes(): Task<ByteArray?> = throw UnsupportedOperationException("the SDK reads by key")

    override fun storeBytes(data: StoreBytesData): Task<Int> = answer {
        entries[data.key ?: BlockstoreClient.DEFAULT_BYTES_DATA_KEY] = data.bytes
        data.bytes.size
    }

    override fun deleteBytes(request: DeleteBytesRequest): Task<Boolean> = answer {
        request.keys.map { entries.remove(it) != null }.any { it }
    }

    override fun isEndToEndEncryptionAvailable(): Task<Boolean> = answer { endToEndEncryption }

    override fun getApiKey(): ApiKey<Api.ApiOptions.NoOptions> = throw UnsupportedOperationException("no Play services connection")
}

@Implements(Blockstore::class)
class ShadowBlockstore {
    companion object {
        @JvmStatic
        @Implementation
        fun getClient(context: Context): BlockstoreClient = InMemoryBlockstoreClient
    }
}
