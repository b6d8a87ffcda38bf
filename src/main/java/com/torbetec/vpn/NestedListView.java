package com.torbetec.vpn;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * ListView, не имеющий внутренней прокрутки
 */
public class NestedListView extends ListView implements
        View.OnTouchListener, AbsListView.OnScrollListener {

    /**
     * The only constructor takes an AttributeSet, so the view is created through layout inflation
     * or with explicit attributes. It registers itself as both the scroll listener and the touch
     * listener.
     */
    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Вешаем обработчики
        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    // Какой бы ни был перехват - не перехватываем
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning false does not consume the event, so the ListView still handles it in
        // onTouchEvent and item clicks keep working.
        return (false);
    }

    // Вместо прокрутки - ничего не делаем
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // Вместо прокрутки - ничего не делаем
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // Нажатия стрелок переводят фокус на соседний виджет
    @Override
    public final boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        boolean eResult;

        // Определяем текущий фокус
        View eCurrentView = getFocusedChild();
        // If no child has focus, the activity-wide focused view is used instead. Outside an
        // Activity context the key falls through to default handling.
        if (eCurrentView == null) {
            Context eCurrentContext = getContext();
            if (eCurrentContext instanceof Activity) {
                eCurrentView = ((Activity) eCurrentContext).getCurrentFocus();
            }
        }

        // Ищем, куда бы перевалить фокус
        View eFocusView = null;
        if (eCurrentView != null) {
            // Only the four D-pad codes search for a target. Any other key leaves eFocusView null
            // and goes to super.
            switch (pKeyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    eFocusView = eCurrentView.focusSearch(FOCUS_UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    eFocusView = eCurrentView.focusSearch(FOCUS_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    eFocusView = eCurrentView.focusSearch(FOCUS_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    eFocusView = eCurrentView.focusSearch(FOCUS_RIGHT);
                    break;
            }
        }

        // Если искали и нашли куда - устанавливаем
        if (eFocusView != null) {
            // Returning true consumes the key, so the list does not also move its own selection.
            eFocusView.requestFocus();
            eResult = true;
        } else {
            // Иначе все обрабатываем как обычно
            eResult = super.onKeyDown(pKeyCode, pEvent);
        }

        return eResult;
    }

    /**
     * Измеряем размер так, чтобы развернуть
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Производим пересчет
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //Получаем сведенья о высоте
        int eHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int eHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int eHeightSpec = heightMeasureSpec;
        Adapter eAdapter = getAdapter();

        // Если высота не вычислена - провоцируем высоту нужную для списка
        if(eHeightMode != MeasureSpec.EXACTLY) {
            // With an empty or null adapter the height stays 0.
            int eHeight = 0;

            if(eAdapter != null && !eAdapter.isEmpty()) {
                // Пробегаем по элементам списка и вычисляем сумму высоты
                int eCount = eAdapter.getCount();
                int i = 0;
                for (; i < eCount; i++) {
                    // учитываем не более 99 элементов
                    if (i == 99) {
                        break;
                    }

                    // создаем вьюшку для пересчета
                    View eView = eAdapter.getView(i, null, this);
                    if (eView instanceof ViewGroup) {
                        // важно для group элемента
                        eView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT));
                    }

                    // измеряемся
                    eView.measure(widthMeasureSpec, heightMeasureSpec);
                    eHeight += eView.getMeasuredHeight();
                }

                // Добавляем сумму разделителей, исходя из установленной в XML, если она задана
                eHeight += getDividerHeight() * i;
            }

            // Only AT_MOST clamps the height. A 150 sum with a 120 limit gives 120, while
            // UNSPECIFIED keeps 150.
            if (eHeightMode == MeasureSpec.AT_MOST && eHeight > eHeightSize) {
                eHeight = eHeightSize;
            }

            // This holds a plain pixel height, not a MeasureSpec.
            eHeightSpec = eHeight;
        } else {
            // Менять ничего не надо
            eHeightSpec = getMeasuredHeight();
        }

        // Принудительно устанавливаем
        setMeasuredDimension(getMeasuredWidth(), eHeightSpec);
    }
}
