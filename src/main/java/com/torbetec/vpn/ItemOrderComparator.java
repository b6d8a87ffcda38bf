/*
 * Orders either routing items or toggle-group buttons, picked by mode. The target supplies the
 * helper each case needs: a Collator for mode 0 and the MaterialButtonToggleGroup for any other
 * mode. Each branch compares its keys in turn and returns at the first non-zero result, so later
 * keys only break ties.
 */
package com.torbetec.vpn;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.text.Collator;
import java.util.Comparator;

public final class ItemOrderComparator implements Comparator {

    public final int mode;
    public final Object target;


    public ItemOrderComparator(int mode, Object target){
        this.mode = mode;
        this.target = target;
    }


    @Override
    public int compare(Object left, Object right){
        // Case 0 always returns, so it never reaches the button code below. A mode or target that
        // doesn't match the element types throws ClassCastException.
        switch(mode){
            case 0:
                var collator = (Collator) target;
                var leftItem = (RoutingItem) left;
                var rightItem = (RoutingItem) right;

                // Enabled items come first
                var enabledOrder = Boolean.compare(rightItem.enabled, leftItem.enabled);
                if (enabledOrder != 0){
                    return enabledOrder;
                }

                // Null domains and statuses are compared as empty strings, so a null never reaches
                // the collator or compareToIgnoreCase.
                String leftDomain = leftItem.domain;
                if (leftDomain == null){
                    leftDomain = "";
                }

                String rightDomain = rightItem.domain;
                if (rightDomain == null){
                    rightDomain = "";
                }

                var domainOrder = collator.compare(leftDomain, rightDomain);
                if (domainOrder != 0){
                    return domainOrder;
                }

                String leftStatus = leftItem.status;
                if (leftStatus == null){
                    leftStatus = "";
                }

                String rightStatus = rightItem.status;
                if (rightStatus == null){
                    rightStatus = "";
                }

                // The last tie-break ignores case, so statuses "OK" and "ok" give 0.
                return leftStatus.compareToIgnoreCase(rightStatus);
        }

        var group = (MaterialButtonToggleGroup) target;
        var leftButton = (MaterialButton) left;
        var rightButton = (MaterialButton) right;

        // Boolean order puts false before true, so unchecked buttons come first, then unpressed
        // before pressed.
        var checkedOrder = Boolean.valueOf(leftButton.isChecked()).compareTo(rightButton.isChecked());
        if (checkedOrder != 0){
            return checkedOrder;
        }

        var pressedOrder = Boolean.valueOf(leftButton.isPressed()).compareTo(rightButton.isPressed());
        if(pressedOrder != 0){
            return pressedOrder;
        }

        // The final tie-break is the button's position in the group. indexOfChild gives -1 for a
        // view that isn't a child, which sorts it before every child.
        return Integer.compare(group.indexOfChild(leftButton), group.indexOfChild(rightButton));
    }
}
