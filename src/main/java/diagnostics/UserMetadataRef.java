/*
 * Immutable holder for one UserMetadata, fixed at construction.
 */
package diagnostics;

import metadata.UserMetadata;

public final class UserMetadataRef {
  private final UserMetadata userMetadata;

  public UserMetadataRef(UserMetadata userMetadata) {
    this.userMetadata = userMetadata;
  }
}
