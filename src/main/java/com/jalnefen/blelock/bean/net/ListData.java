package com.jalnefen.blelock.bean.net;

import java.util.List;

/**
 * A list reply from the server: {records: [...]}.
 */
public class ListData<T> {
    private List<T> records;

    public List<T> getRecords() {
        return records;
    }
}
