/*
 * Aliases create no new types; each name is fully interchangeable with DatabaseManager's nested
 * one.
 */
package feature.db

/**
 * Short names for the repositories, so callers can import them from feature.db directly.
 */
typealias PlaceRepository = DatabaseManager.PlaceRepository

typealias NotificationRepository = DatabaseManager.NotificationRepository
