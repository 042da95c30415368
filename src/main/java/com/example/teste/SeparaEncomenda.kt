package com.example.teste

import Model.EncomendasLinDto
import Model.EncomendasLinhasTextoDto

var quantidade : Float = 0f
var lista : MutableList<EncomendasLinDto> = mutableListOf()
var listaLinhas : MutableList<EncomendasLinhasTextoDto> = mutableListOf()
var listaArmazens : MutableList<String> = mutableListOf()
