package com.quavidor.shakti.model;

/**
 * Response wrapper with meta, pagination and a typed data payload.
 *
 * @param <T> type of the data payload
 */
public class GenericResponse<T> {
    /**
     * Meta, pagination and a typed payload from one API response.
     */
    private Meta meta;
    private Pagination pagination;
    private T data;
    private int totalCount;
    private int count;

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public T getData() {
        return data;
    }

    /**
     * Valid only when meta exists, its code is 0 and data is not null.
     */
    public boolean isValidResponse() {
        return getMeta() != null && meta.getCode() == 0 && getData() != null;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
