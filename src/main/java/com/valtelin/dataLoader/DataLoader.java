/*
 * Base for loaders that parse a server response into objects of one class, merge them into a
 * shared list and report how many were added.
 */
package com.valtelin.dataLoader;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class DataLoader<T> {

    Class<T> targetClass = null;
    ArrayList<T> localList = null;

    public DataLoader(){
        super();
    }
    public DataLoader(Class<T> targetClass, ArrayList<T> localList){
        this.targetClass = targetClass;
        this.localList = localList;
    }

    public abstract int LoadData(String response) throws JSONException;
}
