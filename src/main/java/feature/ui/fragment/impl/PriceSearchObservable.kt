package feature.ui.fragment.impl

import java.util.Observable

/**
 * Adds no members and uses java.util.Observable behaviour unchanged.
 */
class PriceSearchObservable : Observable()
