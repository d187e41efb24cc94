/* Stand-in for the engine's runtime library that RecoImpl.loadLibraries loads before ibmreco.
 * The stand-in engine needs nothing from it, so it is empty. */
