package feature.analytics.commands

import app.Command

/**
 * Asks the map-and-list screen to bring its result list back: the list is scrolled to the first
 * result and shown in preview, when there are results.
 */
open class MapCommand : Command()
