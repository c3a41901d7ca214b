/*
 * Deep link kinds, matched by exact name through valueOf in DeepLinkParser.
 */
package ru.albetro.api.organization2

enum class DeepLinkType {
    organization, network, search, categories
}
