// Stand-in for react-native-date-picker: its module and a view manager that makes plain DatePickers.
package com.henninghall.date_picker

import android.widget.DatePicker
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class DatePickerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName() = "RNDatePicker"
}

class DatePickerManager : SimpleViewManager<DatePicker>() {
  override fun getName() = "RNDatePicker"

  /**
   * The library makes its own picker view, not a platform DatePicker.
   */
  override fun createViewInstance(context: ThemedReactContext) = DatePicker(context)
}
