// Stand-in for Google Cast's ApplicationMetadata: the receiver app of a session (no cast device is ever present).
package com.google.android.gms.cast;

public final class ApplicationMetadata {
}
