package com.example.teste

import Model.ProdutoDto
import com.google.gson.reflect.TypeToken

//tipo usado pelo Gson para ler um ProdutoDto
internal class ProdutoDtoTypeToken : TypeToken<ProdutoDto>()
