package com.example.teste

import Model.ProdutoDto
import com.google.gson.reflect.TypeToken

//tipo usado pelo Gson para ler uma lista de ProdutoDto
internal class ProdutoDtoListTypeToken : TypeToken<MutableList<ProdutoDto>>()
