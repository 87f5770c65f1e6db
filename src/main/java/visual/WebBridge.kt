/*
 * One shared bridge, created when the class loads and reached through getInstance and find.
 */
package visual

/**
 * Keeps the H5 pages whose Web JS SDK registered with the bridge, and the messages queued for each
 * page's url.
 */
class WebBridge {
  val pages = HashMap<String?, Any>()
  val messages = HashMap<String?, MutableList<String>>()

  fun sendMessage(url: String?, json: String) {
    // Locks only messages; a null url is a valid key with its own queue.
    synchronized(messages) {
      messages.getOrPut(url) { ArrayList() }.add(json)
    }
  }

  companion object {
    private val instance = WebBridge()

    @JvmStatic
    fun getInstance(): WebBridge = instance

    @JvmStatic
    fun find(url: String?): Any? = instance.pages[url]
  }
}
