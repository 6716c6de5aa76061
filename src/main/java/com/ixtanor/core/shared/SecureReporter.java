package com.ixtanor.core.shared;

/**
 * Completion callback for secure fetch bytes, carrying the status and the bytes.
 */
public interface SecureReporter {
  /**
   * status holds a SecureStatus code, where OK is 0.
   */
  void complete(long id, int status, byte[] bytes);
}
