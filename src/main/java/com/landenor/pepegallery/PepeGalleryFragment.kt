/*
 * Shows a sortable, paged image gallery with pull-to-refresh, an empty-state view and tap-to-open
 * detail. onCreateView builds the views once, then wires the refresh, scroll and click handlers.
 * Every load goes through requestPepeGalleryItemList, which either reloads from the first item or
 * appends starting at the adapter's current count. Three shared fields coordinate these loads.
 * isReachEnd stops bottom-of-list loads after a short page, isNowQuerying blocks a second scroll
 * load while one is pending, and reloadCount lets late appended pages be recognised and dropped
 * after a reload.
 */
package com.landenor.pepegallery

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.landenor.pepegallery.util.MyAlert

class PepeGalleryFragment : Fragment() {

    /**
     * Kept across view recreations so onCreateView can hand back the same view tree, with the
     * adapter's items still in it, instead of inflating again.
     */
    private var rootView: View? = null

    private lateinit var layoutSwipeRefresh: SwipeRefreshLayout
    private lateinit var listPepeItems: RecyclerView
    private lateinit var layoutNoItem: View

    /**
     * Passed to every request; only the options menu changes it.
     */
    private var sortOrder: SortOrder = SortOrder.Latest

    /**
     * Set when a short or empty page arrives; blocks scroll-triggered loads until a reload clears
     * it.
     */
    private var isReachEnd: Boolean = false
    /**
     * True from a scroll-triggered request until a load callback runs, so repeated scroll state
     * changes at the bottom don't fire duplicate requests.
     */
    private var isNowQuerying: Boolean = false
    /**
     * Incremented by each reload; appended pages remember the value at request time so they can be
     * discarded if a reload happened meanwhile.
     */
    private var reloadCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayShowHomeEnabled(false)

        // When the view already exists, any pending transition on its old parent is ended before
        // the view is returned. The early return skips listener setup and the initial load, so the
        // existing list is shown unchanged.
        if (rootView != null) {
            val parent: ViewParent? = rootView?.parent
            if (parent != null) {
                (parent as ViewGroup).endViewTransition(rootView!!)
            }
            return rootView
        }

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_pepe_gallery, container, false)

        // Get Widgets
        layoutSwipeRefresh = rootView!!.findViewById(R.id.layout_swipe_refresh)
        listPepeItems = rootView!!.findViewById(R.id.list_pepe_items)
        layoutNoItem = rootView!!.findViewById(R.id.layout_no_item)

        // Event
        layoutSwipeRefresh.setOnRefreshListener {
            isReachEnd = false
            requestPepeGalleryItemList(false, sortOrder)
        }

        layoutSwipeRefresh.setColorSchemeResources(
            android.R.color.holo_blue_dark,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_red_dark
        )
        // The spinner is shown at once because the initial request below starts before any data
        // arrives; the load callback turns it off.
        layoutSwipeRefresh.isRefreshing = true

        context?.let {
            // The adapter starts empty; the first load fills it through setPepeGalleryItemList.
            val adapter = PepeGalleryListAdapter(it, mutableListOf())

            adapter.setPepeGalleryItemClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The view holder puts the clicked item in the view's tag just before calling
                    // this listener.
                    val item = view.tag as PepeGalleryItem
                    startDetailFragment(item)
                }
            })

            listPepeItems.adapter = adapter
        }

        // Load the next page once the list can no longer scroll down
        listPepeItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false once the list is at its bottom. This check runs
                // on every scroll state change, so the two flags are what prevent repeated
                // requests.
                if (!listPepeItems.canScrollVertically(1) && !isReachEnd && !isNowQuerying) {
                    isNowQuerying = true
                    requestPepeGalleryItemList(true, sortOrder)
                }
            }
        })

        // The initial load asks for the first page (skip 0) in the current order.
        requestPepeGalleryItemList(false, sortOrder)
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Safe calls mean a menu item missing from the inflated menu is simply skipped.
        menu.findItem(R.id.action_upload)?.isVisible = true
        menu.findItem(R.id.action_save)?.isVisible = false
        menu.findItem(R.id.action_sort)?.isVisible = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each sort choice resets the end flag and reloads from the first page; other items fall
        // through to super.
        when (item.itemId) {
            R.id.action_latest -> {
                this.isReachEnd = false
                sortOrder = SortOrder.Latest
                requestPepeGalleryItemList(false, sortOrder)
            }
            R.id.action_like -> {
                this.isReachEnd = false
                sortOrder = SortOrder.LikeOrder
                requestPepeGalleryItemList(false, sortOrder)
            }
            R.id.action_download -> {
                this.isReachEnd = false
                sortOrder = SortOrder.DownloadOrder
                requestPepeGalleryItemList(false, sortOrder)
            }
            R.id.action_comment -> {
                this.isReachEnd = false
                sortOrder = SortOrder.CommentOrder
                requestPepeGalleryItemList(false, sortOrder)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Lets other code reload the first page in the current sort order.
     */
    fun refreshPepeImageList() {
        this.isReachEnd = false
        requestPepeGalleryItemList(false, sortOrder)
    }

    /**
     * isContinuous selects the offset. For example, with 40 items shown an append asks for skip
     * 40, while a reload asks for skip 0 and bumps reloadCount.
     */
    private fun requestPepeGalleryItemList(isContinuous: Boolean, sortOrder: SortOrder) {
        context?.let {
            val skip: Int

            if (isContinuous) {
                skip = listPepeItems.adapter?.itemCount ?: 0
            } else {
                skip = 0
            }
            // Example: reloadCount is 3 and a scroll load captures 3. If pull-to-refresh runs
            // before that load returns, the count becomes 4, and the scroll page is discarded when
            // it arrives.
            val reloadNo = if (isContinuous) reloadCount else ++reloadCount

            PepeGalleryListLoader(it).requestPepeGalleryItems(skip, sortOrder,
                object : PepeGalleryListLoader.PepeItemLoadListener {
                    override fun onPepeListLoadFinish(
                        pepeItemList: List<PepeGalleryItem>,
                        errMsg: String?,
                        showAlert: Boolean
                    ) {
                        // A page asked for before a later reload would land in the new list: it is dropped.
                        if (isContinuous && reloadNo != reloadCount) return
                        layoutSwipeRefresh.isRefreshing = false
                        isNowQuerying = false

                        // An error does not stop processing: the list that came with it is still
                        // applied below. showAlert chooses between a dialog and a toast.
                        if (errMsg != null) {
                            if (showAlert) {
                                MyAlert.showErr(
                                    it,
                                    getString(R.string.error),
                                    errMsg
                                )
                            } else {
                                Toast.makeText(it, errMsg, Toast.LENGTH_SHORT).show()
                            }
                        }

                        // A page with fewer than QUERY_QUANTITY items is treated as the last one,
                        // and bottom-of-list loads stop until a reload.
                        if (pepeItemList.isNullOrEmpty() || pepeItemList.count() < C.QUERY_QUANTITY) {
                            isReachEnd = true
                        }

                        val adapter = listPepeItems.adapter as PepeGalleryListAdapter
                        // A reload replaces the list, so only a page that is appended keeps the items there are.
                        val isNoItems = pepeItemList.isNullOrEmpty() && (!isContinuous || adapter.itemCount == 0)
                        // Example: an empty appended page with 20 items already shown keeps the
                        // list visible, while an empty reload shows the no-item layout.
                        changeView(isNoItems)

                        if (isContinuous) {
                            adapter.appendPepeGalleryItems(pepeItemList)
                        } else {
                            adapter.setPepeGalleryItemList(pepeItemList)
                        }
                    }
                })
        }
    }

    /**
     * When hiding, INVISIBLE keeps the list's layout space, whereas the empty-state view is
     * removed from layout with GONE.
     */
    private fun changeView(isNoItems: Boolean) {
        listPepeItems.visibility = if (isNoItems)
            View.INVISIBLE
        else
            View.VISIBLE
        layoutNoItem.visibility = if (isNoItems)
            View.VISIBLE
        else
            View.GONE

    }

    /**
     * Replaces the gallery in fragment_container and adds the change to the back stack, so Back
     * returns here and onCreateView reuses rootView. commitAllowingStateLoss lets the commit run
     * even after state is saved. All calls are skipped if there is no activity.
     */
    private fun startDetailFragment(item: PepeGalleryItem) {
        val fragment = PepeGalleryDetailFragment.newInstance(item)
        val ft = activity?.supportFragmentManager?.beginTransaction()
        ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft?.replace(R.id.fragment_container, fragment, C.TAG_PEPE_GALLERY_DETAILS)
        ft?.addToBackStack(null)
        ft?.commitAllowingStateLoss()
    }
}
