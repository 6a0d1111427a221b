/*
 * Callback contract with two no-argument actions, run as first and second.
 */
package com.syledor.tapatalkpro.follow;

public interface ActionCallback {
  void firstAction();

  void secondAction();
}
