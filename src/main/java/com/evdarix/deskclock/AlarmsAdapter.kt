/*
 * Adapts a list of Item objects to RecyclerView. Callers register a ViewHolder.Creator and an
 * optional click listener for each layout id, then call setItems. Each item's layout id picks its
 * holder factory, and binding hands the item to the holder before telling the BindListener. Items
 * keep a link back to the adapter, so they can ask for their own row to be rebound.
 */
package com.evdarix.deskclock

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.evdarix.deskclock.plugin.ApplyThemeEvent

/**
 * RecyclerView adapter over [Item]s. Each item's layout id is its view type, and the holder of a
 * type comes from the [ViewHolder.Creator] registered for it.
 */
class AlarmsAdapter<VH : AlarmsAdapter.ViewHolder<*>> : RecyclerView.Adapter<VH>() {

    /** One row's data; its id is stable across updates. */
    abstract class Item {
        abstract val itemId: Long
        /**
         * Set only while the item is in this adapter's list; setItems clears it when the list is
         * replaced.
         */
        internal var adapter: AlarmsAdapter<*>? = null

        abstract fun getLayoutRes(): Int

        open fun saveState(bundle: Bundle) {}

        open fun restoreState(bundle: Bundle) {}

        /** Rebinds this item's row, with its view type read again. */
        fun notifyItemChanged() {
            // indexOf uses equals, and an item no longer listed gives -1, so nothing is rebound.
            adapter?.let { a -> a.items.indexOf(this).takeIf { it >= 0 }?.let { a.notifyItemChanged(it) } }
        }
    }

    abstract class ViewHolder<T : Item>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** The item last bound to this holder. */
        lateinit var itemHolder: T

        @Suppress("UNCHECKED_CAST")
        internal fun bindItem(item: Item) {
            // Unchecked: the factory for a layout id must build holders whose T matches the items
            // with that layout.
            itemHolder = item as T
            bind(item)
        }

        abstract fun bind(item: T)

        open fun onApplyThemeEvent(event: ApplyThemeEvent?) {}

        interface Creator {
            fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<*>
        }
    }

    interface BindListener {
        fun onBind(vh: ViewHolder<*>)
        fun onBind(vh: ViewHolder<*>, payload: Any)
    }

    private val factories = SparseArray<ViewHolder.Creator>()
    private val clickListeners = SparseArray<View.OnClickListener?>()
    /**
     * Every holder created so far, so theme events also reach rows that are off screen.
     */
    private val holders = ArrayList<ViewHolder<*>>()
    private var items: List<Item> = emptyList()
    private var bindListener: BindListener? = null

    init {
        // Stable ids come from Item.itemId, so no two listed items may share an id.
        setHasStableIds(true)
    }

    fun clearFactories() {
        factories.clear()
        clickListeners.clear()
    }

    /** Creates the rows of [viewTypes] with [factory]; [clickListener] gets their clicks. */
    fun register(factory: ViewHolder.Creator, clickListener: View.OnClickListener?, vararg viewTypes: Int) {
        // Registering a type again replaces its factory and listener, and a null listener is
        // stored as well.
        viewTypes.forEach {
            factories.put(it, factory)
            clickListeners.put(it, clickListener)
        }
    }

    fun setBindListener(listener: BindListener?) {
        bindListener = listener
    }

    fun setItems(newItems: List<Item>) {
        // Old items are detached first, so their notifyItemChanged does nothing once they are
        // replaced. The list is copied, so later changes to newItems don't reach the adapter.
        items.forEach { it.adapter = null }
        items = ArrayList(newItems)
        items.forEach { it.adapter = this }
        notifyDataSetChanged()
    }

    /** The item with [id] now in the list, or null. */
    fun findHolderById(id: Long): Item? = items.firstOrNull { it.itemId == id }

    fun onApplyThemeEvent(event: ApplyThemeEvent?) = holders.forEach { it.onApplyThemeEvent(event) }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].itemId

    override fun getItemViewType(position: Int): Int = items[position].getLayoutRes()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Every layout id in the list needs a registered factory, or creating its holder throws.
        val factory = factories[viewType] ?: throw IllegalArgumentException("No factory for view type $viewType")
        val holder = factory.createViewHolder(parent, viewType) as VH
        clickListeners[viewType]?.let { holder.itemView.setOnClickListener(it) }
        holders.add(holder)
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindItem(items[position])
        bindListener?.onBind(holder)
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        // Without payloads this is a full bind. With payloads, the listener gets one onBind per
        // payload instead of the plain onBind.
        if (payloads.isEmpty()) return onBindViewHolder(holder, position)
        holder.bindItem(items[position])
        payloads.forEach { bindListener?.onBind(holder, it) }
    }
}
