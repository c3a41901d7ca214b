/*
 * Social login kinds; AuthRequest matches the stored login type against these names and sends them
 * lowercased.
 */
package ru.albetro.api.organization2

enum class SocialNetwork {
    Vk, Fb;

    companion object
}
