package com.ibm.mce.sdk.apiinternal;

/**
 * Marks the SDK's own queued attributes client.
 */
public interface QueuedAttributesClientInternal {
}
