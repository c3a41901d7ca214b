package feature.loading

import feature.map.commands.PageRequest

/**
 * count starts at 1, so the first bind posts page 2, the next bind page 3.
 */
class LoadingItem(private val key: String, private var count: Int = 1) : LoadingItemBase<LoadingViewHolder>() {
    override fun bindView(holder: LoadingViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // every bind of the loading item requests the next page
        PageRequest(key, ++count).post()
    }

}
