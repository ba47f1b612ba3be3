/*
 * A food category, known here only by its name.
 */
package com.norneno.data.dto.foods

class CategoryFood(val name: String)
