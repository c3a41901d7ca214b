/*
 * Event holding a list of string pairs; the property is var, so receivers may replace the list.
 */
package feature.events

import app.Event

class ContainerInfoEvent(var containerInfo: ArrayList<Pair<String, String>>) : Event()
