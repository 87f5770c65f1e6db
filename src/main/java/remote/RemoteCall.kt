/*
 * A call that takes a client and a source, both untyped and nullable.
 */
package remote

interface RemoteCall {
  fun accept(client: Any?, source: Any?)
}
