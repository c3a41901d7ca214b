/*
 * Watches the branches LiveData of the CardModel for as long as the view exists. Each emission
 * replaces the adapter's whole list and shows or hides the empty view. A row shows the branch
 * name, then its formatted address and open state. A tap opens CardOrganizationScreen for that
 * branch id, with the card's city and filters. The screen event is sent on each onStart.
 */
package feature.ui.fragment.impl.organization.tab.network

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import feature.address.AddressFormatter
import feature.analytics.EventTracker
import feature.analytics.event.ScreenName
import feature.navigation.CardOrganizationScreen
import feature.ui.activity.CardModel
import feature.ui.activity.filter.PlaceIdParser
import ru.albetro.app.R
import ru.albetro.data.organization.OrganizationBrief

/**
 * Филиалы сети из модели карточки; нажатие открывает карточку филиала.
 */
class FragmentNetworkBranches : Fragment() {

    /**
     * Null until onViewCreated sets them.
     */
    private var list: RecyclerView? = null
    private var emptyView: View? = null
    /**
     * Created with the fragment, so it outlives a recreated view and is attached again in
     * onViewCreated.
     */
    private val adapter = BranchAdapter()

    private val branchesObserver = Observer<ArrayList<OrganizationBrief>> { branches ->
        adapter.items = branches ?: ArrayList()
        adapter.notifyDataSetChanged()
        // Before the first emission the empty view keeps its layout visibility.
        emptyView?.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_network_branches, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.findViewById(R.id.branchList)
        emptyView = view.findViewById(android.R.id.empty)
        list?.layoutManager = LinearLayoutManager(view.context)
        list?.adapter = adapter
        // Bound to viewLifecycleOwner, so a recreated view does not add a second live observer.
        // Without a CardModel nothing is observed and the list stays empty.
        BaseActivity.viewModelFor<CardModel>(this)?.branches?.observe(viewLifecycleOwner, branchesObserver)
    }

    override fun onStart() {
        super.onStart()
        // Sent on every onStart, so returning to the screen counts again.
        EventTracker(ScreenName.scr_place_branch).send()
    }

    private inner class BranchAdapter : RecyclerView.Adapter<BranchHolder>() {
        var items: List<OrganizationBrief> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BranchHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_network_branch, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: BranchHolder, position: Int) = holder.bind(items[position])
    }

    private inner class BranchHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both !! throw if the row layout lacks text1 or text2.
         */
        private val nameView: TextView = view.findViewById<TextView>(android.R.id.text1)!!
        private val infoView: TextView = view.findViewById<TextView>(android.R.id.text2)!!

        fun bind(branch: OrganizationBrief) {
            nameView.text = branch.name
            val state = if (branch.isOpen) "Открыто" else "Закрыто"
            // Example: a formatted address A gives "A • Открыто"; when the formatter returns null,
            // the line is just "Открыто" or "Закрыто".
            infoView.text = AddressFormatter.format(branch.location)?.let { "$it • $state" } ?: state
            itemView.setOnClickListener {
                // The model is looked up at tap time, not at bind time.
                val card = BaseActivity.viewModelFor<CardModel>(this@FragmentNetworkBranches)
                // When the model is missing, an empty ZoonCity and ZoonCategory are passed
                // instead.
                CardOrganizationScreen(PlaceIdParser(branch.id), card?.city ?: ru.albetro.data.ZoonCity(), card?.filters ?: ru.albetro.data.ZoonCategory()).execute()
            }
        }
    }
}
