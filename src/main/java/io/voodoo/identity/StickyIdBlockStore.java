/*
 * Keeps one device id under a single Block Store key. startRetrieve reads it in the background
 * into static volatile state, and callers poll that state through getRetrieveState and
 * getRetrievedId. ensureStored reads the current entry first and writes only when the id differs,
 * the entry is missing or a cloud backup is still pending. delete removes the entry. Every path
 * records its outcome and a timestamp in a separate SharedPreferences file, so the last result
 * outlives the process. ensureStored and delete never touch the retrieve state.
 */
package io.voodoo.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.blockstore.Blockstore;
import com.google.android.gms.auth.blockstore.BlockstoreClient;
import com.google.android.gms.auth.blockstore.DeleteBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesResponse;
import com.google.android.gms.auth.blockstore.StoreBytesData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.nio.charset.Charset;
import java.util.Collections;

/**
 * Persists the install's sticky id in Google's Block Store and reads it back.
 */
public final class StickyIdBlockStore {

        /** no retrieve has been started yet */
        public static final int STATE_IDLE = 0;
        /** a retrieve is in flight */
        public static final int STATE_PENDING = 1;
        /** a stored id was found */
        public static final int STATE_FOUND = 2;
        /** no stored id exists */
        public static final int STATE_EMPTY = 3;
        /** the Block Store retrieve failed */
        public static final int STATE_FAILED = 4;

        private static final String TAG = "VoodooIdentity";
        /**
         * The retrieve request, the store and the delete all use this key, so changing it leaves
         * entries written under the old key unread.
         */
        public static final String BLOCK_STORE_KEY = "io.voodoo.identity.stickyid";
        /**
         * UTF-8 is used both to encode in store and to decode in readId, so a stored id reads back
         * unchanged.
         */
        private static final Charset UTF8 = Charset.forName("UTF-8");

        // [StickyIdBlockStore] SharedPreferences file and keys recording the last
        // store/retrieve outcome, the Play services availability and the E2EE state
        private static final String METRICS_FILE = "voodoo_identity_backup_metrics";
        /**
         * The *_AT keys hold wall-clock milliseconds from System.currentTimeMillis at the time the
         * outcome is recorded.
         */
        public static final String KEY_LAST_RETRIEVE_AT = "blockstore_last_retrieve_at";
        public static final String KEY_LAST_RETRIEVE_RESULT = "blockstore_last_retrieve_result";
        public static final String KEY_LAST_STORE_AT = "blockstore_last_store_at";
        public static final String KEY_LAST_STORE_RESULT = "blockstore_last_store_result";
        public static final String KEY_AVAILABLE = "blockstore_available";
        public static final String KEY_E2EE = "blockstore_e2ee";
        /** whether cloud backup was requested for the stored entry */
        public static final String KEY_CLOUD_BACKUP = "blockstore_cloud_backup";

        // [StickyIdBlockStore] outcomes recorded by the retrieve, store and delete paths
        public static final String RESULT_FOUND = "found";
        public static final String RESULT_EMPTY = "empty";
        public static final String RESULT_FAILED = "failed";
        public static final String RESULT_STORED = "stored";
        public static final String RESULT_REPLACED = "replaced";
        public static final String RESULT_UNCHANGED = "unchanged";
        public static final String RESULT_DELETED = "deleted";

        // [StickyIdBlockStore] retrieve state; startRetrieve() flips it to pending
        // and the Block Store callbacks flip it to one of the terminal states
        private static volatile int sRetrieveState = STATE_IDLE;
        /**
         * Cleared at the start of every retrieve and set only by a successful read, so it stays
         * null after an EMPTY or FAILED outcome.
         */
        private static volatile String sRetrievedId;

        /**
         * Every member is static, so the class is never instantiated.
         */
        private StickyIdBlockStore() {}

        // [StickyIdBlockStore] the backup metrics live in their own SharedPreferences file
        private static SharedPreferences metrics(Context context) {
                return context.getSharedPreferences(METRICS_FILE, Context.MODE_PRIVATE);
        }

        // [StickyIdBlockStore] records the outcome of a retrieve pass
        private static void recordRetrieve(Context context, String result) {
                // apply() writes asynchronously, and each call overwrites the previous retrieve
                // time and result.
                metrics(context).edit()
                                .putLong(KEY_LAST_RETRIEVE_AT, System.currentTimeMillis())
                                .putString(KEY_LAST_RETRIEVE_RESULT, result)
                                .apply();
        }

        // [StickyIdBlockStore] records the store outcome, and only the fields a given
        // outcome actually knows about (a null value keeps the stored one)
        private static void recordStore(Context context, String result, Boolean e2ee, Boolean cloudBackup) {
                SharedPreferences.Editor editor = metrics(context).edit()
                                .putLong(KEY_LAST_STORE_AT, System.currentTimeMillis())
                                .putString(KEY_LAST_STORE_RESULT, result);
                // A failed read passes null for cloudBackup, for example, so an earlier true stays
                // in place.
                if (e2ee != null) editor.putBoolean(KEY_E2EE, e2ee);
                if (cloudBackup != null) editor.putBoolean(KEY_CLOUD_BACKUP, cloudBackup);
                editor.apply();
        }

        /**
         * Synchronously checks and records whether Google Play services (which hosts
         * the Block Store) is available on this device.
         */
        public static boolean isAvailable(Context context) {
                boolean available;
                try {
                        // Any status other than ConnectionResult.SUCCESS counts as unavailable,
                        // including statuses where Play services could still be updated.
                        available = GoogleApiAvailability.getInstance()
                                        .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
                } catch (RuntimeException e) {
                        // A RuntimeException from the check is treated as unavailable rather than
                        // passed on to the caller.
                        Log.w(TAG, "[StickyIdBlockStore] Google Play services check failed: " + e.getMessage());
                        available = false;
                }
                // The result is written on every call, but no other method here reads
                // KEY_AVAILABLE or calls isAvailable before using the client.
                metrics(context).edit().putBoolean(KEY_AVAILABLE, available).apply();
                return available;
        }

        private static BlockstoreClient client(Context context) {
                // A new client is obtained on every call, and nothing here caches it.
                return Blockstore.getClient(context);
        }

        private static RetrieveBytesRequest retrieveRequest() {
                // startRetrieve and ensureStored both build this same one-key request.
                return new RetrieveBytesRequest.Builder()
                                .setKeys(Collections.singletonList(BLOCK_STORE_KEY))
                                .build();
        }

        private static String readId(RetrieveBytesResponse response) {
                // A null response, a missing entry, null bytes or a whitespace-only id all come
                // back as null, which callers read as no stored id.
                if (response == null) return null;
                RetrieveBytesResponse.BlockstoreData data = response.getBlockstoreDataMap().get(BLOCK_STORE_KEY);
                if (data == null || data.getBytes() == null) return null;
                String id = new String(data.getBytes(), UTF8);
                // The blank check uses trim() but returns the id untrimmed: "  " gives null, while
                // " abc " comes back as " abc ".
                return id.trim().isEmpty() ? null : id;
        }

        /**
         * Kicks off an asynchronous retrieve of the stored id.
         *
         * Calling it again is a no-op while a retrieve is already in flight.
         */
        public static void startRetrieve(Context context) {
                // From IDLE, FOUND, EMPTY or FAILED a new call starts a fresh retrieve; only
                // PENDING blocks it.
                if (sRetrieveState == STATE_PENDING) return;
                // Clearing the id first stops a poller from seeing the previous pass's id while
                // the new pass is in flight.
                sRetrievedId = null;
                sRetrieveState = STATE_PENDING;

                // The listeners capture the application context so that a callback finishing late
                // does not keep an Activity alive.
                final Context app = context.getApplicationContext();
                try {
                        client(app).retrieveBytes(retrieveRequest())
                                        .addOnSuccessListener(response -> {
                                                String id = readId(response);
                                                // The id is written before the state changes, so a
                                                // poller that sees STATE_FOUND in the volatile state
                                                // also sees the id.
                                                sRetrievedId = id;
                                                sRetrieveState = id != null ? STATE_FOUND : STATE_EMPTY;
                                                recordRetrieve(app, id != null ? RESULT_FOUND : RESULT_EMPTY);
                                                Log.i(TAG, "[StickyIdBlockStore] Retrieve completed: "
                                                                + (id != null ? "sticky id found." : "no sticky id."));
                                        })
                                        .addOnFailureListener(e -> {
                                                sRetrieveState = STATE_FAILED;
                                                recordRetrieve(app, RESULT_FAILED);
                                                Log.w(TAG, "[StickyIdBlockStore] Retrieve failed: " + e.getMessage());
                                        });
                } catch (RuntimeException e) {
                        // A synchronous throw would otherwise leave the state at PENDING for good,
                        // and every later startRetrieve would return at once.
                        sRetrieveState = STATE_FAILED;
                        recordRetrieve(app, RESULT_FAILED);
                        Log.w(TAG, "[StickyIdBlockStore] Retrieve failed: " + e.getMessage());
                }
        }

        /** Current retrieve state. */
        public static int getRetrieveState() {
                // This returns immediately without waiting; callers poll until the state leaves
                // PENDING.
                return sRetrieveState;
        }

        /** The recovered id once STATE_FOUND, otherwise null. */
        public static String getRetrievedId() {
                return sRetrievedId;
        }

        /**
         * Stores the id in the Block Store unless the entry already holds the same
         * id and no cloud backup is pending. A different stored id is overwritten.
         */
        public static void ensureStored(Context context, String id) {
                // The steps are chained: the E2EE check's task result decides e2ee, then the current entry
                // is read, then store is called if a write is needed.
                final Context app = context.getApplicationContext();
                try {
                        final BlockstoreClient client = client(app);
                        client.isEndToEndEncryptionAvailable()
                                        .addOnCompleteListener(e2eeTask -> {
                                                // e2ee is false when that task fails or returns
                                                // anything other than Boolean.TRUE.
                                                final boolean e2ee = e2eeTask.isSuccessful()
                                                                && Boolean.TRUE.equals(e2eeTask.getResult());
                                                // The entry is read only after e2ee is known,
                                                // because the cloudPending decision below depends on
                                                // it.
                                                client.retrieveBytes(retrieveRequest())
                                                                .addOnCompleteListener(retrieveTask -> {
                                                        try {
                                                                // Without a successful read the current entry is
                                                                // unknown, so writing could silently overwrite a
                                                                // different id.
                                                                if (!retrieveTask.isSuccessful()) {
                                                                        // could not read the current entry: skip the write
                                                                        recordStore(app, RESULT_FAILED, e2ee, null);
                                                                        Log.w(TAG, "[StickyIdBlockStore] Store skipped: could not read the current entry.");
                                                                        return;
                                                                }
                                                                // stored is null for an absent or blank entry, so
                                                                // the code below stores in that case without
                                                                // flagging a replacement.
                                                                final String stored = readId(retrieveTask.getResult());
                                                                // [StickyIdBlockStore] with E2EE available, an entry not yet
                                                                // recorded as cloud-backed is written again to request cloud backup
                                                                final boolean cloudPending = e2ee
                                                                                && !metrics(app).getBoolean(KEY_CLOUD_BACKUP, false);
                                                                // [StickyIdBlockStore] a missing entry is stored too,
                                                                // but it needs no "replaced" log
                                                                boolean replacing = stored != null && !id.equals(stored);
                                                                // [StickyIdBlockStore] leave the entry untouched when it already
                                                                // holds this id and no cloud backup is pending
                                                                if (id.equals(stored) && !cloudPending) {
                                                                        recordStore(app, RESULT_UNCHANGED, e2ee, null);
                                                                        return;
                                                                }
                                                                // store returns before the write completes, and its
                                                                // own listeners record the final outcome.
                                                                store(app, client, id, e2ee, replacing);
                                                        } catch (RuntimeException e) {
                                                                recordStore(app, RESULT_FAILED, e2ee, null);
                                                                Log.w(TAG, "[StickyIdBlockStore] Store failed: " + e.getMessage());
                                                        }
                                                });
                                        });
                } catch (RuntimeException e) {
                        // e2ee is still unknown at this point, so null keeps both previously
                        // recorded flags.
                        recordStore(app, RESULT_FAILED, null, null);
                        Log.w(TAG, "[StickyIdBlockStore] Store failed: " + e.getMessage());
                }
        }

        private static void store(Context context, BlockstoreClient client, String id, boolean e2ee, boolean replaced) {
                // [StickyIdBlockStore] cloud backup is requested exactly when E2EE is available
                final boolean cloud = e2ee;
                client.storeBytes(new StoreBytesData.Builder()
                                .setKey(BLOCK_STORE_KEY)
                                .setBytes(id.getBytes(UTF8))
                                .setShouldBackupToCloud(cloud)
                                .build())
                                .addOnSuccessListener(result -> {
                                        // KEY_CLOUD_BACKUP becomes true only after a successful
                                        // write with e2ee true, which ends cloudPending for later
                                        // ensureStored calls.
                                        recordStore(context, replaced ? RESULT_REPLACED : RESULT_STORED, e2ee, cloud);
                                        if (replaced) {
                                                Log.w(TAG, "[StickyIdBlockStore] Sticky id stored in Block Store over a DIFFERENT id"
                                                                + " (cloud backup " + (cloud ? "on" : "off") + "); the previous id is gone.");
                                        } else {
                                                Log.i(TAG, "[StickyIdBlockStore] Sticky id stored in Block Store (cloud backup "
                                                                + (cloud ? "on" : "off") + ").");
                                        }
                                })
                                .addOnFailureListener(e -> {
                                        // A failed write leaves KEY_CLOUD_BACKUP as it was, so a
                                        // pending cloud backup is retried on the next
                                        // ensureStored.
                                        recordStore(context, RESULT_FAILED, e2ee, null);
                                        Log.w(TAG, "[StickyIdBlockStore] Store failed: " + e.getMessage());
                                });
        }

        /**
         * Deletes the sticky id entry from the Block Store.
         */
        public static void delete(Context context) {
                // Delete does not reset sRetrieveState or sRetrievedId, so an earlier FOUND id
                // stays visible until the next startRetrieve.
                final Context app = context.getApplicationContext();
                try {
                        DeleteBytesRequest request = new DeleteBytesRequest.Builder()
                                        .setKeys(Collections.singletonList(BLOCK_STORE_KEY))
                                        .build();
                        client(app).deleteBytes(request)
                                        .addOnSuccessListener(value -> {
                                                // Resetting the cloud flag records that no backed-up
                                                // entry remains, while the e2ee flag keeps its last
                                                // value.
                                                recordStore(app, RESULT_DELETED, null, false);
                                                Log.i(TAG, "[StickyIdBlockStore] Sticky id deleted from Block Store.");
                                        })
                                        .addOnFailureListener(e -> {
                                                recordStore(app, RESULT_FAILED, null, null);
                                                Log.w(TAG, "[StickyIdBlockStore] Delete failed: " + e.getMessage());
                                        });
                } catch (RuntimeException e) {
                        // Only a synchronous throw reaches this catch; an asynchronous failure is
                        // recorded by the failure listener above.
                        recordStore(app, RESULT_FAILED, null, null);
                        Log.w(TAG, "[StickyIdBlockStore] Delete failed: " + e.getMessage());
                }
        }
}
