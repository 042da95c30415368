// Stands in for the ERP web service Servico.svc, which can't be had here: a small working replacement that the
// app's tests start in their own JVM (ServicoStub.start) and that the README starts alone (main). It serves
// GET/POST http://127.0.0.1:<port>/Servico.svc/<function>?name=value&... and answers in the forms the app's screens
// parse (JSON with the Kotlin DTO field names, or bare true/false/0/1/numbers where the code compares the raw body).
// Its data lives in memory, loaded from stubs/dados.json (or another file); every answer comes from that data, and
// the calls change it: stock, locations, barcodes, locks, per-machine movements, conferences, new documents, labels
// spooled to a file per printer, uploaded images.
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ServicoStub {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] REFS = {"referencia", "referencia1", "referencia2", "referencia3", "referencia4",
            "referencia5", "referenciaFornecedor"};

    /** Everything the service knows: the data file's tree, changed in place by the calls. */
    public final JsonObject dados;
    /** The data file read at start (null when it came from the class path). */
    public final Path ficheiroDados;
    /** Work folder; spool/ holds one <printer>.txt per printer (a label a line), imagens/ the uploaded <nome>.jpg. */
    public final Path pasta, spoolDir, imagensDir;
    /** Uploaded images by name (imageUpload's nome; imageTeste-<n> for imageTeste), decoded from base64. */
    public final Map<String, byte[]> imagens = new ConcurrentHashMap<>();
    /** Each call received, in order, as "function?name=value&..." (values decoded). */
    public final List<String> chamadas = new CopyOnWriteArrayList<>();

    private final Map<String, Function<Pedido, Object>> funcoes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;
    private JsonObject ultimaEncomenda;

    // ---------------------------------------------------------------- start, stop, main

    /** Starts the service on 127.0.0.1:port (0 = a free port) with the data of dataFile (null = stubs/dados.json). */
    public static ServicoStub start(int port, Path dataFile) { return start(port, dataFile, null); }

    /** As start(port, dataFile), with the spool and image folders under pasta (null = a new temporary folder). */
    public static ServicoStub start(int port, Path dataFile, Path pasta) {
        try { return new ServicoStub(port, dataFile, pasta); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8094;
        ServicoStub s = start(port, args.length > 1 ? Paths.get(args[1]) : null, args.length > 2 ? Paths.get(args[2]) : null);
        System.out.println("ERP web service stand-in: http://127.0.0.1:" + s.port() + "/Servico.svc/<function>");
        System.out.println("data: " + (s.ficheiroDados != null ? s.ficheiroDados.toAbsolutePath() : "class path")
                + "  spool: " + s.spoolDir + "  images: " + s.imagensDir);
    }

    public int port() { return server.getAddress().getPort(); }

    /** The value the app saves as URL: "127.0.0.1:<port>". */
    public String endereco() { return "127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private ServicoStub(int port, Path dataFile, Path pasta) throws IOException {
        Path f = dataFile != null ? dataFile : procurarDados();
        String texto;
        if (f != null) {
            texto = new String(Files.readAllBytes(f), UTF_8);
        } else {
            InputStream in = ServicoStub.class.getResourceAsStream("/stubs/dados.json");
            if (in == null) in = ServicoStub.class.getResourceAsStream("/dados.json");
            if (in == null) throw new IOException("stubs/dados.json not found (working directory or class path)");
            try (InputStream i = in) { texto = new String(i.readAllBytes(), UTF_8); }
        }
        this.ficheiroDados = f;
        this.dados = JsonParser.parseString(texto).getAsJsonObject();
        this.pasta = pasta != null ? pasta : Files.createTempDirectory("servico-stub");
        this.spoolDir = Files.createDirectories(this.pasta.resolve("spool"));
        this.imagensDir = Files.createDirectories(this.pasta.resolve("imagens"));
        registarFuncoes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "servico-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/Servico.svc/", this::atender);
        server.start();
    }

    /** stubs/dados.json under the working directory, else under a parent of the folder this class was loaded from. */
    private static Path procurarDados() {
        Path p = Paths.get("stubs", "dados.json");
        if (Files.isRegularFile(p)) return p;
        try {
            Path d = Paths.get(ServicoStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; d != null; d = d.getParent()) {
                Path q = d.resolve("stubs").resolve("dados.json");
                if (Files.isRegularFile(q)) return q;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Pedido {
        final Map<String, String> p = new LinkedHashMap<>();
        byte[] corpo = new byte[0];
        String tipo = "";

        String get(String nome) {
            String v = p.get(nome);
            return v == null ? "" : v;
        }

        String texto() { return new String(corpo, UTF_8); }
    }

    private void atender(HttpExchange ex) throws IOException {
        int codigo = 200;
        String resposta;
        try {
            String caminho = ex.getRequestURI().getPath();
            String nome = caminho.substring(caminho.lastIndexOf('/') + 1);
            Pedido r = new Pedido();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String par : q.split("&")) {
                if (par.isEmpty()) continue;
                int i = par.indexOf('=');
                r.p.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), UTF_8),
                        i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), UTF_8));
            }
            try (InputStream in = ex.getRequestBody()) { r.corpo = in.readAllBytes(); }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            r.tipo = ct == null ? "" : ct;
            Function<Pedido, Object> f = funcoes.get(nome);
            if (f == null) for (Map.Entry<String, Function<Pedido, Object>> e : funcoes.entrySet())
                if (e.getKey().equalsIgnoreCase(nome)) f = e.getValue();
            if (f == null) {
                codigo = 404;
                resposta = "unknown function: " + nome;
            } else {
                synchronized (this) {
                    StringBuilder c = new StringBuilder(nome);
                    r.p.forEach((k, v) -> c.append(c.indexOf("?") < 0 ? "?" : "&").append(k).append('=').append(v));
                    chamadas.add(c.toString());
                    Object o = f.apply(r);
                    resposta = o == null ? "null" : o instanceof String ? (String) o : GSON.toJson((JsonElement) o);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            codigo = 500;
            resposta = String.valueOf(e);
        }
        byte[] b = resposta.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", (codigo == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** The parts of a multipart/form-data body, by name (text). */
    private static Map<String, String> partes(Pedido r) {
        Map<String, String> m = new HashMap<>();
        int i = r.tipo.indexOf("boundary=");
        if (i < 0) return m;
        String limite = r.tipo.substring(i + 9).split(";")[0].replace("\"", "").trim();
        for (String parte : new String(r.corpo, ISO_8859_1).split(Pattern.quote("--" + limite))) {
            int h = parte.indexOf("\r\n\r\n");
            if (h < 0) continue;
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(parte.substring(0, h));
            if (!n.find()) continue;
            String v = parte.substring(h + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            m.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(String v) {
        try { return Double.parseDouble(v.trim().replace(',', '.')); } catch (RuntimeException e) { return 0; }
    }

    private static double d(JsonObject o, String k) { return d(s(o, k)); }

    /** A whole number as a long (so it prints as 5, not 5.0), else the double. */
    private static Number num(double v) { return v == Math.rint(v) && Math.abs(v) < 1e15 ? (Number) (long) v : (Number) v; }

    /** A warehouse code as the data keeps it: the part before '|', and "1" for "1.0". */
    private static String cod(String v) {
        int i = v.indexOf('|');
        String c = (i < 0 ? v : v.substring(0, i)).trim();
        return c.matches("-?\\d+\\.0+") ? c.substring(0, c.indexOf('.')) : c;
    }

    private static JsonObject obj(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonObject)) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static List<JsonObject> objetos(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private List<JsonObject> objetos(String k) { return objetos(arr(dados, k)); }

    private JsonObject primeiro(String lista, String campo, String valor) {
        for (JsonObject o : objetos(lista)) if (s(o, campo).equals(valor)) return o;
        return null;
    }

    private static boolean remover(JsonArray a, Predicate<JsonObject> p) {
        boolean algum = false;
        for (Iterator<JsonElement> i = a.iterator(); i.hasNext(); )
            if (p.test(i.next().getAsJsonObject())) { i.remove(); algum = true; }
        return algum;
    }

    private static JsonArray textos(Iterable<String> l) {
        JsonArray a = new JsonArray();
        for (String v : l) a.add(v);
        return a;
    }

    private static String hoje() { return LocalDate.now().toString(); }

    /** Sets name/value pairs (a value a String or a Number) on a record; "false" when there is no record. */
    private static String altera(JsonObject o, Object... nomesValores) {
        if (o == null) return "false";
        for (int i = 0; i < nomesValores.length; i += 2)
            o.add((String) nomesValores[i], GSON.toJsonTree(nomesValores[i + 1]));
        return "true";
    }

    // ---------------------------------------------------------------- the data, for the service and for tests

    public synchronized JsonObject artigo(int id) { return artigo(String.valueOf(id)); }
    public synchronized JsonObject artigo(String id) { return primeiro("artigos", "id", cod(id)); }

    /** The article with that barcode, or with that reference (referencia, referencia1..5, referenciaFornecedor). */
    public synchronized JsonObject artigoPorCodigo(String valor) {
        String v = valor == null ? "" : valor.trim();
        if (v.isEmpty()) return null;
        for (JsonObject a : objetos("artigos"))
            for (JsonElement cb : arr(a, "codigosBarras")) if (cb.getAsString().equals(v)) return a;
        for (JsonObject a : objetos("artigos"))
            for (String k : REFS) if (s(a, k).equalsIgnoreCase(v)) return a;
        return null;
    }

    /** Stock of an article in a warehouse (codigo). */
    public synchronized double stock(int artigo, String armazem) { return stock(artigo(artigo), armazem); }

    /** Inventory count (setProdutoInventario) of an article in a warehouse; 0 when not counted. */
    public synchronized double acerto(int artigo, String armazem) {
        JsonObject a = artigo(artigo);
        return a == null ? 0 : d(obj(a, "acertos"), cod(armazem));
    }

    /** Customer orders (EC), supplier orders (EF) or warehouse movements (MA), new ones included. */
    public synchronized List<JsonObject> documentos(String tipoDocumento) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : objetos("documentos")) if (s(o, "tipoDocumento").equals(tipoDocumento)) l.add(o);
        return l;
    }

    /** The documents made by novaEncomendaCabecalho / novaEncomendaCabecalhoArmazem, in order. */
    public synchronized List<JsonObject> novosDocumentos() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : objetos("documentos")) if (o.has("novo")) l.add(o);
        return l;
    }

    /** A document by number and type (tipoDocumento EC/EF/MA or its own tipo; "" = any). */
    public synchronized JsonObject documento(String tipo, String numero) {
        for (JsonObject o : objetos("documentos"))
            if (s(o, "id").equals(numero) && (tipo.isEmpty() || tipo.equals(s(o, "tipo")) || tipo.equals(s(o, "tipoDocumento"))))
                return o;
        return primeiro("documentos", "id", numero);
    }

    public synchronized JsonArray bloqueios() { return arr(dados, "bloqueios"); }
    public synchronized JsonArray movimentos() { return arr(dados, "movimentos"); }
    public synchronized JsonArray conferencias() { return arr(dados, "conferencias"); }
    public synchronized JsonArray encomendasArmazem() { return arr(dados, "encomendasArmazem"); }

    /** The spool file of a printer (it exists once a label was printed on it). */
    public Path spool(String impressora) {
        return spoolDir.resolve(impressora.replaceAll("[^A-Za-z0-9._-]", "_") + ".txt");
    }

    /** The labels printed on a printer, one "referencia;designacao;preco;codigoBarras" a label. */
    public synchronized List<String> etiquetas(String impressora) {
        try { return Files.exists(spool(impressora)) ? Files.readAllLines(spool(impressora), UTF_8) : List.of(); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static void escrever(Path p, byte[] b, boolean acrescentar) {
        try { Files.write(p, b, StandardOpenOption.CREATE, acrescentar ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public byte[] imagem(String nome) { return imagens.get(nome); }
    private double stock(JsonObject a, String armazem) { return a == null ? 0 : d(obj(a, "stocks"), cod(armazem)); }

    private void mudaStock(JsonObject a, String armazem, double delta) {
        obj(a, "stocks").addProperty(cod(armazem), num(stock(a, armazem) + delta));
        a.addProperty("ultimoMovimento", hoje());
    }

    private static String principal(JsonObject a) {
        JsonArray cb = arr(a, "codigosBarras");
        return cb.size() > 0 ? cb.get(0).getAsString() : "";
    }

    private static String juntos(JsonObject a) {
        List<String> l = new ArrayList<>();
        for (JsonElement cb : arr(a, "codigosBarras")) l.add(cb.getAsString());
        return String.join("|", l);
    }

    private JsonObject armazem(String codigo) { return primeiro("armazens", "codigo", cod(codigo)); }

    private String nomeCliente(String numero) {
        for (JsonElement c : arr(dados, "clientes"))
            if (c.getAsString().startsWith(numero + "|")) return c.getAsString().substring(numero.length() + 1);
        return numero;
    }

    /** Does an article match a search (termo referencia, designacao, marca, familia; anything else = geral)? */
    private static boolean corresponde(JsonObject a, String termo, String pesquisa) {
        String p = pesquisa.trim().toLowerCase(Locale.ROOT);
        List<String> valores = new ArrayList<>();
        boolean geral = !List.of("referencia", "designacao", "marca", "familia").contains(termo);
        if (geral || termo.equals("referencia")) for (String k : REFS) valores.add(s(a, k));
        if (geral || termo.equals("designacao")) valores.add(s(a, "designacao"));
        if (geral || termo.equals("marca")) valores.add(s(a, "marca"));
        if (geral || termo.equals("familia")) { valores.add(s(a, "familia")); valores.add(s(a, "subFamilia")); }
        if (geral) for (JsonElement cb : arr(a, "codigosBarras")) valores.add(cb.getAsString());
        for (String v : valores) if (!v.isEmpty() && v.toLowerCase(Locale.ROOT).contains(p)) return true;
        return false;
    }

    // ---------------------------------------------------------------- DTOs (keys = the Kotlin property names)

    /** ProdutoDto of an article as seen from a warehouse. */
    private JsonObject produto(JsonObject a, String armazem) {
        JsonObject p = new JsonObject();
        for (Map.Entry<String, JsonElement> e : a.entrySet())
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("classificacao") && !e.getKey().equals("ultimoMovimento"))
                p.add(e.getKey(), e.getValue());
        double st = stock(a, armazem);
        p.addProperty("stock", num(st));
        p.addProperty("stockArmazem", num(st));
        p.addProperty("stockAcerto", num(d(obj(a, "acertos"), cod(armazem))));
        p.addProperty("localizacao", s(obj(a, "localizacoes"), cod(armazem)));
        p.addProperty("codigoBarras", principal(a));
        p.addProperty("qtCodigosBarras", arr(a, "codigosBarras").size());
        return p;
    }

    /** EncomendasLinDto of an article in a warehouse, no quantity yet. */
    private JsonObject linhaArtigo(JsonObject a, String armazem) {
        JsonObject l = new JsonObject();
        l.addProperty("codigo", s(a, "id"));
        l.addProperty("codigoBarras", principal(a));
        l.addProperty("codbarras2", juntos(a));
        for (String k : new String[]{"referencia", "designacao", "marca"}) l.addProperty(k, s(a, k));
        l.addProperty("descricao", s(a, "designacao"));
        double st = stock(a, armazem);
        l.addProperty("stock", num(st));
        l.addProperty("stockFixo", num(st));
        l.addProperty("precoVenda", num(d(a, "pvp1")));
        l.addProperty("quantidade", 0);
        l.addProperty("confirmados", 0);
        l.addProperty("movimentos", 0);
        l.addProperty("ordenaLinhasPicadas", ordena());
        return l;
    }

    private boolean ordena() { return "true".equals(s(dados, "ordenaLinhasPicadas")); }

    /** EncomendasLinDto of a document's (or invoice's) line. */
    private JsonObject linhaDocumento(JsonObject doc, JsonObject linha) {
        JsonObject a = artigo(s(linha, "artigo"));
        JsonObject l = a != null ? linhaArtigo(a, s(doc, "armazem")) : new JsonObject();
        l.addProperty("codigo", s(linha, "codigo"));
        for (String k : new String[]{"quantidade", "confirmados", "precoVenda"}) if (linha.has(k)) l.add(k, linha.get(k));
        return l;
    }

    /** EncomendasCabDto of a document or invoice. */
    private JsonObject cabecalho(JsonObject doc) {
        JsonObject c = new JsonObject();
        c.add("id", doc.get("id"));
        c.addProperty("tipo", s(doc, "tipo"));
        c.addProperty("cliente", nomeCliente(s(doc, "cliente")));
        c.addProperty("parcialmenteSeparado", "parcial".equals(s(doc, "estado")));
        for (String k : new String[]{"prioritario", "urgente", "balcao"}) if (doc.has(k)) c.addProperty(k, s(doc, k));
        c.addProperty("cor", 0);
        return c;
    }

    /** EncomendasArmazemDto of a transfer line. */
    private JsonObject linhaTransferencia(JsonObject t) {
        JsonObject a = artigo(s(t, "artigo"));
        JsonObject l = new JsonObject();
        l.addProperty("codigo", s(t, "codigo"));
        l.add("artigo", t.get("artigo"));
        l.addProperty("codigo_Barras", a == null ? "" : juntos(a));
        for (String k : new String[]{"referencia", "marca"}) l.addProperty(k, s(a, k));
        l.addProperty("descricao", s(a, "designacao"));
        l.add("quantidade", t.get("quantidade"));
        l.addProperty("confirmados", 0);
        double st = stock(a, s(t, "armazem_Origem"));
        l.addProperty("stockOrigem", num(st));
        l.addProperty("stockOrigemFixo", num(st));
        l.add("armazem_Origem", t.get("armazem_Origem"));
        l.add("armazem_Destino", t.get("armazem_Destino"));
        l.addProperty("ordenaLinhasPicadas", ordena());
        return l;
    }

    // ---------------------------------------------------------------- documents

    /** A new document numbered from the data's series for its kind, stored with the request's header fields. */
    private JsonObject novoDocumento(String tipoDocumento, String armazem, String cliente, JsonObject pedido) {
        JsonObject serie = obj(obj(dados, "series"), tipoDocumento);
        long n = (long) d(serie, "proximo");
        serie.addProperty("proximo", n + 1);
        JsonObject doc = new JsonObject();
        doc.addProperty("tipoDocumento", tipoDocumento);
        doc.addProperty("id", n);
        doc.addProperty("tipo", s(serie, "tipo"));
        doc.addProperty("filial", s(armazem(armazem), "filial"));
        doc.addProperty("armazem", cod(armazem));
        doc.addProperty("cliente", cliente);
        doc.addProperty("data", hoje());
        doc.addProperty("estado", "pendente");
        doc.addProperty("observacoes", "");
        for (String k : new String[]{"prioritario", "urgente", "balcao"}) doc.addProperty(k, "0");
        for (String k : new String[]{"operador", "info", "carga", "descarga", "expedicao", "dataExpedicao", "requisicao"})
            doc.addProperty(k, s(pedido, k));
        doc.add("linhas", new JsonArray());
        doc.add("linhasTexto", new JsonArray());
        doc.addProperty("novo", true);
        arr(dados, "documentos").add(doc);
        return doc;
    }

    private static void novaLinha(JsonObject doc, JsonObject a, double quantidade, JsonElement preco) {
        JsonArray linhas = arr(doc, "linhas");
        JsonObject l = new JsonObject();
        l.addProperty("codigo", (long) d(doc, "id") * 100 + linhas.size() + 1);
        l.add("artigo", a.get("id"));
        l.addProperty("codigoBarras", principal(a));
        l.addProperty("quantidade", num(quantidade));
        l.addProperty("confirmados", 0);
        if (preco != null && !preco.isJsonNull()) l.add("precoVenda", preco);
        linhas.add(l);
    }

    private JsonObject linhaDe(JsonObject doc, String codigo) {
        if (doc == null) return null;
        for (JsonObject l : objetos(arr(doc, "linhas"))) if (s(l, "codigo").equals(codigo)) return l;
        return null;
    }

    private JsonArray listarDocumentos(String tipoDocumento, String filial) {
        JsonArray out = new JsonArray();
        for (JsonObject doc : objetos("documentos"))
            if (s(doc, "tipoDocumento").equals(tipoDocumento) && (filial.isEmpty() || s(doc, "filial").equals(filial))
                    && !"separado".equals(s(doc, "estado")))
                out.add(cabecalho(doc));
        return out;
    }

    private JsonArray linhasDocumento(JsonObject doc) {
        JsonArray out = new JsonArray();
        if (doc != null) for (JsonObject l : objetos(arr(doc, "linhas"))) out.add(linhaDocumento(doc, l));
        return out;
    }

    private boolean mesmoDocumento(JsonObject b, Pedido r) {
        return s(b, "tipoDocumento").equals(r.get("tipoDocumento")) && s(b, "numeroDocumento").equals(r.get("numeroDocumento"))
                && s(b, "linha").equals(r.get("linha"));
    }

    private JsonObject movimento(Pedido r) {
        for (JsonObject m : objetos("movimentos"))
            if (s(m, "maquina").equals(r.get("maquina")) && s(m, "operador").equals(r.get("operador")) && s(m, "linha").equals(r.get("linha")))
                return m;
        JsonObject m = new JsonObject();
        for (String k : new String[]{"maquina", "operador", "tipoDocumento", "numeroDocumento", "linha"}) m.addProperty(k, r.get(k));
        m.addProperty("quantidade", 0);
        arr(dados, "movimentos").add(m);
        return m;
    }

    private JsonArray transferencias(Pedido r, boolean pesquisar) {
        JsonArray out = new JsonArray();
        for (JsonObject t : objetos("encomendasArmazem"))
            if (s(t, "armazem_Origem").equals(cod(r.get("armazem"))) && s(t, "armazem_Destino").equals(cod(r.get("armazemDestino")))
                    && (!pesquisar || corresponde(artigo(s(t, "artigo")), r.get("termo"), r.get("pesquisa"))))
                out.add(linhaTransferencia(t));
        return out;
    }

    /** A transfer line served: its quantity lowers by what was sent, and it goes when nothing is left. */
    private void servirTransferencia(String codigo, double quantidade) {
        JsonArray pendentes = arr(dados, "encomendasArmazem");
        for (JsonObject t : objetos(pendentes))
            if (s(t, "codigo").equals(codigo)) {
                double resto = d(t, "quantidade") - quantidade;
                if (resto > 0) t.addProperty("quantidade", num(resto));
                else remover(pendentes, o -> o == t);
                return;
            }
    }

    // ---------------------------------------------------------------- the functions

    private void on(String nome, Function<Pedido, Object> f) { funcoes.put(nome, f); }

    private void registarFuncoes() {
        // operators, warehouses, printers
        on("login", r -> {
            JsonObject o = primeiro("operadores", "codigo", r.get("utilizador").trim());
            return new JsonPrimitive(o == null ? "" : s(o, "id") + "|" + s(o, "nome"));
        });
        on("verPrecoCusto", r -> String.valueOf("true".equals(s(primeiro("operadores", "id", cod(r.get("operador"))), "verPrecoCusto"))));
        on("getArmazem", r -> arr(dados, "armazens"));
        on("getImpressoras", r -> arr(dados, "impressoras"));
        on("getClientes", r -> arr(dados, "clientes"));
        on("getFamilias", r -> arr(dados, "familias"));
        on("getLocalizacoes", r -> arr(dados, "localizacoes"));
        on("getClassificacoes", r -> arr(dados, "classificacoes"));

        // articles
        on("getProduto", r -> {
            JsonObject a = artigoPorCodigo(r.get("valor"));
            return a == null ? null : produto(a, r.get("armazem"));
        });
        on("getRefs", r -> {
            JsonObject a = artigoPorCodigo(r.get("codBarras"));
            return a == null ? null : produto(a, r.get("armazem"));
        });
        on("setProdutoInventario", r -> {
            JsonObject a = artigo(r.get("idArtigo"));
            if (a == null) return "false";
            double v = d(r.get("stock"));
            obj(a, "acertos").addProperty(cod(r.get("armazem")), num(v));
            mudaStock(a, r.get("armazem"), v - stock(a, r.get("armazem")));
            return "true";
        });
        on("getEquivalencias", r -> {
            JsonArray out = new JsonArray();
            JsonObject a = artigo(r.get("artigo"));
            if (a != null) for (JsonElement id : arr(a, "equivalencias")) {
                JsonObject e = artigo(id.getAsString());
                if (e != null) out.add(produto(e, r.get("armazem")));
            }
            return out;
        });
        on("getQuantidadesArmazens", r -> {
            List<String> l = new ArrayList<>();
            JsonObject a = artigoPorCodigo(r.get("codBarras"));
            if (a != null) for (JsonObject arm : objetos("armazens"))
                l.add(s(arm, "nome") + "|" + num(stock(a, s(arm, "codigo"))));
            return textos(l);
        });
        on("TrataMonos", r -> {
            JsonObject a = artigoPorCodigo(r.get("codBarras"));
            String data = s(a, "ultimoMovimento");
            if (a == null || data.isEmpty()) return "0";
            return LocalDate.parse(data).isBefore(LocalDate.now().minusDays((long) d(dados, "diasMono"))) ? "1" : "0";
        });
        on("pesquisaArtigo", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : objetos("artigos"))
                if (corresponde(a, r.get("termo"), r.get("pesquisa"))) out.add(produto(a, r.get("armazem")));
            return out;
        });
        on("setLocalizacoes", r -> {
            JsonObject a = artigo(r.get("idArtigo"));
            String loc = r.get("localizacao").trim();
            if (a == null || loc.isEmpty()) return "false";
            obj(a, "localizacoes").addProperty(cod(r.get("armazem")), loc);
            if (!arr(dados, "localizacoes").contains(new JsonPrimitive(loc))) arr(dados, "localizacoes").add(loc);
            return "true";
        });
        on("setClassificacoes", r -> altera(artigo(r.get("idArtigo")), "classificacao", r.get("classificacao")));
        on("getCodBarras", r -> {
            JsonObject a = artigo(r.get("idArtigo"));
            return a == null ? new JsonArray() : arr(a, "codigosBarras").deepCopy();
        });
        on("setAdicionaCodBarras", r -> {
            JsonObject a = artigo(r.get("idArtigo"));
            String cb = r.get("codBarras").trim();
            if (a == null || cb.isEmpty() || artigoPorCodigo(cb) != null) return "0";
            arr(a, "codigosBarras").add(cb);
            return "1";
        });
        on("imprimeEtiquetas", r -> {
            JsonObject a = artigoPorCodigo(r.get("codBarras"));
            int n = (int) d(r.get("quantidade"));
            String impressora = r.get("impressora");
            if (a == null || n <= 0 || !arr(dados, "impressoras").contains(new JsonPrimitive(impressora))) return "0";
            String lido = r.get("codBarras").trim();
            String cb = arr(a, "codigosBarras").contains(new JsonPrimitive(lido)) ? lido : principal(a);
            String etiqueta = String.join(";", s(a, "referencia"), s(a, "designacao"),
                    String.format(Locale.ROOT, "%.2f", d(a, "pvpComIva")), cb);
            escrever(spool(impressora), String.join("", Collections.nCopies(n, etiqueta + "\n")).getBytes(UTF_8), true);
            return String.valueOf(n);
        });

        // images: multipart part "imagem" (base64 text), name in the query parameter (or part) "nome"
        Function<Pedido, Object> imagem = r -> {
            Map<String, String> p = partes(r);
            String nome = !r.get("nome").isEmpty() ? r.get("nome") : p.getOrDefault("nome",
                    "imageTeste-" + (imagens.keySet().stream().filter(k -> k.startsWith("imageTeste-")).count() + 1));
            String b64 = p.get("imagem");
            if (b64 == null || nome.contains("/") || nome.contains("\\") || nome.startsWith(".")) return "false";
            byte[] bytes = Base64.getMimeDecoder().decode(b64.trim());
            imagens.put(nome, bytes);
            escrever(imagensDir.resolve(nome + ".jpg"), bytes, false);
            return "true";
        };
        on("imageUpload", imagem);
        on("imageTeste", imagem);

        // documents: customer orders EC, supplier orders EF, warehouse movements MA
        on("getEncomendas", r -> listarDocumentos("EC", r.get("filial")));
        on("getEncomendasFornecedor", r -> listarDocumentos("EF", r.get("filial")));
        on("getMovimentosArmazem", r -> listarDocumentos("MA", r.get("filial")));
        on("stockEncomendas", r -> {
            List<String> l = new ArrayList<>();
            for (JsonObject doc : objetos("documentos")) {
                if (!r.get("tipo").isEmpty() && !s(doc, "tipoDocumento").equals(r.get("tipo"))) continue;
                if (!r.get("filial").isEmpty() && !s(doc, "filial").equals(r.get("filial"))) continue;
                for (JsonObject lin : objetos(arr(doc, "linhas")))
                    if (d(lin, "quantidade") - d(lin, "confirmados") > stock(artigo(s(lin, "artigo")), s(doc, "armazem"))) {
                        l.add(s(doc, "id"));
                        break;
                    }
            }
            return textos(l);
        });
        on("getArtigos", r -> linhasDocumento(documento(r.get("tipoEncomenda"), r.get("nrEncomenda"))));
        on("getArtigosEncFornecedor", r -> linhasDocumento(documento(r.get("tipoEncomenda"), r.get("nrEncomenda"))));
        on("getLinhasTexto", r -> {
            JsonArray out = new JsonArray();
            JsonObject doc = documento(r.get("tipoEncomenda"), r.get("nrEncomenda"));
            if (doc != null) for (JsonElement t : arr(doc, "linhasTexto")) {
                JsonObject o = new JsonObject();
                o.addProperty("designacao", t.getAsString());
                out.add(o);
            }
            return out;
        });

        // document locks
        on("DocumentoBloqueado", r -> {
            for (JsonObject b : objetos("bloqueios")) if (mesmoDocumento(b, r)) return "true";
            return "false";
        });
        on("DocumentoBloqueadoMaquina", r -> {
            for (JsonObject b : objetos("bloqueios"))
                if (mesmoDocumento(b, r) && !s(b, "maquina").equals(r.get("maquina"))) return "true";
            return "false";
        });
        on("AdicionaBloqueio", r -> {
            for (JsonObject b : objetos("bloqueios"))
                if (mesmoDocumento(b, r) && s(b, "maquina").equals(r.get("maquina"))) return "true";
            JsonObject b = new JsonObject();
            for (String k : new String[]{"maquina", "operador", "tipoDocumento", "numeroDocumento", "linha"}) b.addProperty(k, r.get(k));
            arr(dados, "bloqueios").add(b);
            return "true";
        });
        on("RemoveBloqueio", r -> String.valueOf(
                remover(arr(dados, "bloqueios"), b -> mesmoDocumento(b, r) && s(b, "maquina").equals(r.get("maquina")))));

        // confirming a document's lines
        on("ConferenciaMovimentosArmazem", r -> {
            JsonObject c = new JsonObject();
            for (String k : new String[]{"maquina", "operador", "tipoDocumento", "numeroDocumento", "linha"}) c.addProperty(k, r.get(k));
            c.addProperty("quantidade", num(d(r.get("quantidade"))));
            c.addProperty("data", LocalDateTime.now().toString());
            arr(dados, "conferencias").add(c);
            JsonObject l = linhaDe(documento(r.get("tipoDocumento"), r.get("numeroDocumento")), r.get("linha"));
            if (l == null) return "false";
            l.addProperty("confirmados", num(d(l, "confirmados") + d(r.get("quantidade"))));
            return "true";
        });
        on("setEstadoMovimentoArmazem", r -> altera(documento(r.get("tipo"), r.get("nrEncomenda")), "estado", "emConferencia"));
        on("setObservacoes", r -> altera(documento(r.get("tipoReal"), r.get("nrEncomenda")),
                "observacoes", r.get("observacoes"), "operadorObservacoes", r.get("operador")));
        on("actualizarCabecalhoMovimentoArmazem", r -> altera(documento(r.get("tipoReal"), r.get("encomendaNr")),
                "estado", r.get("estado"), "operador", r.get("operador")));

        // building an order line by line, kept per machine and operator
        on("getLinhaArtigo", r -> {
            JsonObject a = artigoPorCodigo(r.get("codbarras"));
            return a == null ? null : linhaArtigo(a, r.get("armazem"));
        });
        on("AdicionaMovimento", r -> {
            JsonObject m = movimento(r);
            m.addProperty("quantidade", num(d(m, "quantidade") + d(r.get("quantidade"))));
            return "true";
        });
        on("RetificaMovimento", r -> {
            movimento(r).addProperty("quantidade", num(d(r.get("quantidade"))));
            return "true";
        });
        on("DevolveMovimentosMaquinaOperador", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : objetos("movimentos"))
                if (s(m, "maquina").equals(r.get("maquina")) && s(m, "operador").equals(r.get("operador"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("linha", s(m, "linha"));
                    o.add("quantidade", m.get("quantidade"));
                    out.add(o);
                }
            return out;
        });
        on("DeleteMovimentosMaquinaOperador", r -> String.valueOf(remover(arr(dados, "movimentos"),
                m -> s(m, "maquina").equals(r.get("maquina")) && s(m, "operador").equals(r.get("operador")))));

        // new documents: a customer order (lowers the stock), or a transfer when it has a dispatch date (moves it)
        on("novaEncomendaCabecalho", r -> {
            JsonObject q = JsonParser.parseString(r.texto()).getAsJsonObject();
            boolean transferencia = !s(q, "dataExpedicao").isEmpty();
            String origem = cod(s(q, "armazem")), destino = cod(s(q, "cliente"));
            JsonObject doc = transferencia
                    ? novoDocumento("MA", destino, s(armazem(origem), "nome"), q)
                    : novoDocumento("EC", origem, s(q, "cliente"), q);
            if (transferencia) { doc.addProperty("armazemOrigem", origem); doc.addProperty("armazemDestino", destino); }
            else ultimaEncomenda = doc;
            for (JsonObject l : objetos(arr(q, "encomendaLinhas"))) {
                JsonObject a = artigoPorCodigo(s(l, "codigoBarras"));
                double qt = d(l, "quantidade");
                if (a == null || qt <= 0) continue;
                novaLinha(doc, a, qt, l.get("precoVenda"));
                mudaStock(a, origem, -qt);
                if (transferencia) mudaStock(a, destino, qt);
            }
            return new JsonPrimitive(s(doc, "id"));
        });
        on("setPrecoEncomenda", r -> altera(ultimaEncomenda, "total", num(d(r.get("preco")))));

        // transfers between warehouses
        on("getEncomendasArmazem", r -> transferencias(r, false));
        on("pesquisaEncomendasArmazem", r -> transferencias(r, true));
        on("verificaStock2", r -> {
            List<String> l = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(r.texto()).getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                if (d(t, "confirmados") > stock(artigo(s(t, "artigo")), s(t, "armazem_Origem"))) l.add(s(t, "artigo"));
            }
            return textos(l);
        });
        on("novaEncomendaCabecalhoArmazem", r -> {
            JsonObject q = JsonParser.parseString(r.texto()).getAsJsonObject();
            String origem = cod(s(q, "armazem")), destino = cod(s(q, "cliente"));
            List<JsonObject> linhas = new ArrayList<>();
            for (JsonObject l : objetos(arr(q, "encomendaLinhasArmazem")))
                if (d(l, "confirmados") > 0 && artigo(s(l, "artigo")) != null) linhas.add(l);
            if (linhas.isEmpty()) return new JsonPrimitive("0");
            JsonObject doc = novoDocumento("MA", destino, s(armazem(origem), "nome"), q);
            doc.addProperty("armazemOrigem", origem);
            doc.addProperty("armazemDestino", destino);
            for (JsonObject l : linhas) {
                JsonObject a = artigo(s(l, "artigo"));
                double qt = d(l, "confirmados");
                novaLinha(doc, a, qt, null);
                mudaStock(a, origem, -qt);
                mudaStock(a, destino, qt);
                servirTransferencia(s(l, "codigo"), qt);
            }
            return new JsonPrimitive(s(doc, "id"));
        });

        // invoices
        on("getFaturas", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : objetos("faturas"))
                if (r.get("filial").isEmpty() || s(f, "filial").equals(r.get("filial"))) out.add(cabecalho(f));
            return out;
        });
        on("getLinhasFatura", r -> {
            for (JsonObject f : objetos("faturas"))
                if (s(f, "id").equals(r.get("nrFatura")) && (r.get("tipo").isEmpty() || s(f, "tipo").equals(r.get("tipo"))))
                    return linhasDocumento(f);
            return new JsonArray();
        });
    }
}
