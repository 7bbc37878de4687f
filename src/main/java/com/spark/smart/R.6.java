package com.spark.smart;

public final class R {
	
	public static final class styleable {
		/**
		 * Attributes that can be used with a ColorBars.
		 * 
		 * @see #ColorBars_bar_length
		 * @see #ColorBars_bar_orientation_horizontal
		 * @see #ColorBars_bar_pointer_halo_radius
		 * @see #ColorBars_bar_pointer_radius
		 * @see #ColorBars_bar_thickness
		 */
		public static final int[] ColorBars = { 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c };
		/**
		 * <p>
		 * This symbol is the offset where the bar_length attribute's value can be
		 * found in the {@link #ColorBars} array.
		 */
		public static final int ColorBars_bar_length = 1;
		/**
		 * <p>
		 * This symbol is the offset where the bar_orientation_horizontal attribute's
		 * value can be found in the {@link #ColorBars} array.
		 */
		public static final int ColorBars_bar_orientation_horizontal = 4;
		/**
		 * <p>
		 * This symbol is the offset where the bar_pointer_halo_radius attribute's
		 * value can be found in the {@link #ColorBars} array.
		 */
		public static final int ColorBars_bar_pointer_halo_radius = 3;
		/**
		 * <p>
		 * This symbol is the offset where the bar_pointer_radius attribute's value
		 * can be found in the {@link #ColorBars} array.
		 */
		public static final int ColorBars_bar_pointer_radius = 2;
		/**
		 * <p>
		 * This symbol is the offset where the bar_thickness attribute's value can be
		 * found in the {@link #ColorBars} array.
		 */
		public static final int ColorBars_bar_thickness = 0;
		/**
		 * Attributes that can be used with a ColorPicker.
		 * 
		 * @see #ColorPicker_color_center_halo_radius
		 * @see #ColorPicker_color_center_radius
		 * @see #ColorPicker_color_pointer_halo_radius
		 * @see #ColorPicker_color_pointer_radius
		 * @see #ColorPicker_color_wheel_radius
		 * @see #ColorPicker_color_wheel_thickness
		 */
		public static final int[] ColorPicker = { 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007 };
		/**
		 * <p>
		 * This symbol is the offset where the color_center_halo_radius attribute's
		 * value can be found in the {@link #ColorPicker} array.
		 */
		public static final int ColorPicker_color_center_halo_radius = 3;
		/**
		 * <p>
		 * This symbol is the offset where the color_center_radius attribute's value
		 * can be found in the {@link #ColorPicker} array.
		 */
		public static final int ColorPicker_color_center_radius = 2;
		/**
		 * <p>
		 * This symbol is the offset where the color_pointer_halo_radius attribute's
		 * value can be found in the {@link #ColorPicker} array.
		 */
		public static final int ColorPicker_color_pointer_halo_radius = 5;
		/**
		 * <p>
		 * This symbol is the offset where the color_pointer_radius attribute's value
		 * can be found in the {@link #ColorPicker} array.
		 */
		public static final int ColorPicker_color_pointer_radius = 4;
		/**
		 * <p>
		 * This symbol is the offset where the color_wheel_radius attribute's value
		 * can be found in the {@link #ColorPicker} array.
		 */
		public static final int ColorPicker_color_wheel_radius = 0;
		/**
		 * <p>
		 * This symbol is the offset where the color_wheel_thickness attribute's
		 * value can be found in the {@link #ColorPicker} array.
		 */
		public static final int ColorPicker_color_wheel_thickness = 1;
		/**
		 * Attributes that can be used with a SwitchButton.
		 * 
		 * @see #SwitchButton_bmHeight
		 * @see #SwitchButton_bmWidth
		 */
		public static final int[] SwitchButton = { 0x7f010000, 0x7f010001 };
		/**
		 * <p>
		 * This symbol is the offset where the bmHeight attribute's value can be found
		 * in the {@link #SwitchButton} array.
		 */
		public static final int SwitchButton_bmHeight = 1;
		/**
		 * <p>
		 * This symbol is the offset where the bmWidth attribute's value can be found
		 * in the {@link #SwitchButton} array.
		 */
		public static final int SwitchButton_bmWidth = 0;
	}
}
