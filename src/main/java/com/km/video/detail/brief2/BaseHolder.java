/*
 * Base for detail-list rows: a subclass inflates a root view that it returns from getView and
 * fills it in bind, while the owner injects the shared DetailListener and the item id. findView
 * searches that root, so it works only once getView returns non-null.
 */
package com.km.video.detail.brief2;

import android.view.View;

import com.km.video.detail.callback.DetailListener;
import com.km.video.entity.detail.ViewTypeModel;

public abstract class BaseHolder {
    protected DetailListener listener;
    public long itemId;

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    public abstract void bind(ViewTypeModel model);

    /**
     * Does nothing by default, so subclasses override it only when they take extra data besides
     * the model.
     */
    public void bindExtra(ViewTypeModel model, Object extra) {

    }

    public abstract View getView();

    /**
     * 获取View对象
     *
     * @param id 视图ID
     * @return View
     */
    public View findView(int id) {
        return getView().findViewById(id);
    }
}
