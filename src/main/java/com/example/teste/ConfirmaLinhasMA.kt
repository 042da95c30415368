package com.example.teste

import Model.EncomendasLinDto
import Model.EncomendasLinhasTextoDto

/**
 * Top-level properties are shared by the whole process and keep their values between screens.
 */
var quantidade : Float = 0.0f

var lista : List<EncomendasLinDto> = ArrayList()
var listaLinhas : List<EncomendasLinhasTextoDto> = ArrayList()
var listaArmazens : List<String> = ArrayList()
