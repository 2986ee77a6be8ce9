package app.errors

import java.io.IOException

/** The web service sells no product with this key. */
class ProductNotFoundException(val productKey: Int) : IOException("product@$productKey not found")
