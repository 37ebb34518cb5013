package ee.alnera.composeai.data.render.extensions

/** Loads [fqn] from the context class loader, where the rendered project's classes are. */
fun loadPreviewWrapperClass(fqn: String): Class<*> =
    Class.forName(fqn, true, Thread.currentThread().contextClassLoader)
