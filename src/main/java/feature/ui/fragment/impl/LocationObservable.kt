package feature.ui.fragment.impl

import java.util.Observable

/**
 * The map registers it with LocationThread as the source of location updates, so that update()
 * tells them from the others.
 * Adds no members and uses java.util.Observable behaviour unchanged.
 */
class LocationObservable : Observable()
