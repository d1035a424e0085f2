package com.ralsatia.app.tools;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener abstracto para un RecyclerView que pide la siguiente página
 * cuando la última vista visible se acerca al final de la lista.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // Cantidad de elementos antes del final a partir de la cual se cargan más elementos.
    private int visibleThreshold = 5;
    // Página actual cargada.
    private int currentPage = 0;
    // Sirve para comparar con el totalItemsCount hasta llegar a las page cargadas
    private int previousTotalItemCount = 0;
    // Indica si se está esperando a que termine una carga
    private boolean loading = true;
    // Índice de la página inicial
    private int startingPageIndex = 0;

    /**
     * Subclasses must be built with one of the three layout manager types below, because
     * onScrolled only reads positions from those.
     */
    RecyclerView.LayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener ( GridLayoutManager layoutManager ) {
        this.mLayoutManager = layoutManager;
        // The threshold is scaled by the span count. With 3 spans the threshold is 5 × 3 = 15
        // items.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount ();
    }

    public EndlessRecyclerViewScrollListener ( LinearLayoutManager layoutManager ) {
        this.mLayoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    // Este método devuelve la mayor posición visible
    public int getLastVisibleItem ( int[] lastVisibleItemPositions ) {
        // Returns 0 for an empty array, otherwise the largest position across all spans.
        int maxSize = 0;
        for ( int i = 0; i < lastVisibleItemPositions.length; i++ ) {
            if ( i == 0 ) {
                maxSize = lastVisibleItemPositions[ i ];
            }
            else if ( lastVisibleItemPositions[ i ] > maxSize ) {
                maxSize = lastVisibleItemPositions[ i ];
            }
        }
        return maxSize;
    }

    // Se llama para cargar la siguiente página
    public abstract void onLoadMore ( int page, int totalItemsCount, RecyclerView view );

    // Si esta en el last del recyclerView para poder llegar a cargar más
    @Override
    public void onScrolled ( RecyclerView view, int dx, int dy ) {
        // Stays 0 if the layout manager is none of the handled types.
        int lastVisibleItemPosition = 0;
        int totalItemCount = mLayoutManager.getItemCount ();

        if ( mLayoutManager instanceof StaggeredGridLayoutManager ) {
            int[] lastVisibleItemPositions = ( (StaggeredGridLayoutManager) mLayoutManager ).findLastVisibleItemPositions ( null );
            lastVisibleItemPosition = getLastVisibleItem ( lastVisibleItemPositions );
        }
        else if ( mLayoutManager instanceof GridLayoutManager ) {
            lastVisibleItemPosition = ( (GridLayoutManager) mLayoutManager ).findLastVisibleItemPosition ();
        }
        else if ( mLayoutManager instanceof LinearLayoutManager ) {
            lastVisibleItemPosition = ( (LinearLayoutManager) mLayoutManager ).findLastVisibleItemPosition ();
        }

        // Si la cantidad de items disminuyó, la lista fue reiniciada y se vuelve a la página inicial.
        if ( totalItemCount < previousTotalItemCount ) {
            // A smaller item count means the list was cleared or replaced, so paging starts over.
            this.currentPage      = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;

            // Si el total de items es 0, quiere decir que aún hay que cargar más items
            if ( totalItemCount == 0 ) {
                this.loading = true;
            }
        }

        // Si está en carga y el totalItemCount es mayor, la carga terminó
        if ( loading && ( totalItemCount > previousTotalItemCount ) ) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Si no hay carga en curso y se llegó cerca del final, se pide la siguiente página
        if ( !loading && ( lastVisibleItemPosition + visibleThreshold ) > totalItemCount ) {
            currentPage++;
            onLoadMore ( currentPage, totalItemCount, view );
            // Stays true until the item count grows, so the same page is never requested twice.
            loading = true;
        }

    }

    // Este método permite hacer el reset ( reseteo ) para volver a cargar los items en caso eliminar todos
    public void resetState () {
        // Call this after the adapter's data is replaced, so the next count is compared against
        // zero.
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }
}
