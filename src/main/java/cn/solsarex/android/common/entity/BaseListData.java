/*
 * Holds one page of a paged list: subclasses supply the page start, the rows and the has-next
 * flag, and getPageStart(boolean) turns them into the offset of the next request.
 */
package cn.solsarex.android.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged list: the rows, the offset the page starts at and whether more pages follow.
 * totalCount is the number of rows on the server, -1 when unknown.
 */
public abstract class BaseListData<T> implements Serializable {

    private Integer totalCount = -1;

    public abstract Integer getPageStart();

    public abstract Boolean isPageNext();

    public abstract List<T> getList();

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The offset of the next request: 0 for a first page or a refresh; for a following page, the
     * offset just after the rows held so far (this page's start plus its size).
     */
    public int getPageStart(boolean isLoadMore) {
        if (!isLoadMore) {
            return 0;
        }
        Integer start = getPageStart();
        List<T> list = getList();
        // Example: a page that started at 20 with 10 rows gives 30; a null start or a null list
        // counts as 0.
        return (start == null ? 0 : start) + (list == null ? 0 : list.size());
    }
}
