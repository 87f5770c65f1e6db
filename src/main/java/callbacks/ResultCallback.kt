/*
 * A marker interface with no members, used as the callback type by the sign-in classes.
 */
package callbacks

interface ResultCallback
