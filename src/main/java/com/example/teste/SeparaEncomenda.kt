package com.example.teste

import Model.EncomendasLinhasTextoDto

/**
 * Top-level properties are shared by the whole process and keep their values between screens.
 */
var quantidade : Float = 0f
var listaLinhas : MutableList<EncomendasLinhasTextoDto> = mutableListOf()
var listaArmazens : MutableList<String> = mutableListOf()

// ListaEncomendas opens customer and supplier orders under this name: it is ConfirmaLinhasMA
typealias SeparaEncomenda = ConfirmaLinhasMA
