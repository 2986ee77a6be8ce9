package app.device.protocol

/** A module's process is the process of the product it makes. */
typealias ModuleProcess = Product.Process
