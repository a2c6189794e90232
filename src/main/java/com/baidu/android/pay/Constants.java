package com.baidu.android.pay;

/**
 * Constants shared by the wallet's agents and screens, which implement this interface.
 */
public interface Constants {
}
