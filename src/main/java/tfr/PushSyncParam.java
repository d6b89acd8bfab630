package tfr;

import com.miritix.services.PushSyncPost;

/**
 * The device registration sent to the push sync service: the same body as the AWS push sync's.
 */
public class PushSyncParam extends PushSyncPost {
}
