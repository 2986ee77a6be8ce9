package c.j

/** Holds the system's line separator. */
object v {
    /**
     * The !! makes class initialization fail if the property is absent.
     */
    @JvmField
    val a: String = System.getProperty("line.separator")!!
}
