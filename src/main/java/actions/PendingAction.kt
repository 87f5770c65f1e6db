/*
 * An action held for later that runs with no arguments and returns nothing.
 */
package actions

interface PendingAction {
  fun perform()
}
