/*
 * A data-binding adapter that rebuilds a ViewGroup's children from a list, inflating and binding
 * one item layout per element when a layout sets items, layout and itemModel together.
 */
package com.miritix.ui;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public class DataBindingUtil
{

    @BindingAdapter({"items", "layout", "itemModel"})
    public static <T> void setEntries(ViewGroup viewGroup, List<T> items, int itemLayout, int variable)
    {

        // Children are always cleared first, so each call rebuilds fully and a null list leaves
        // the group empty.
        viewGroup.removeAllViews();

        if (items != null)
        {
            //Inflate & configure a view for each item in the collection
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            for (int i=0; i< items.size(); i++ )
            {
                T item = items.get(i);
                // attachToRoot true appends each view in list order. variable is the generated
                // binding id that receives the item.
                ViewDataBinding binding = android.databinding.DataBindingUtil.inflate(inflater, itemLayout, viewGroup, true);
                binding.setVariable(variable, item);
            }
        }
    }

}
