/*
 * BlockEvent subclass that always uses "review" as its block name.
 */
package feature.events

class ReviewBlockEvent : BlockEvent("review")
