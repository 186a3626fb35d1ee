/*
 * Stand-in for the cell-position ("mmap") server, which can't be had here. Plain Java, run as
 *   java stubs/MmapServer.java PORT stubs/cells.txt
 * POST /glm/mmap reads the app's binary request, looks up (type, mcc, mnc, lac, cid) in the text
 * table (one cell a line: type mcc mnc lac cid lat lon range) and answers with code 0 and the
 * cell's position in millionths of a degree and its range in metres, or with code 1.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class MmapServer {

    public static void main(String[] args) throws Exception {
        Map<String, String[]> cells = new HashMap<>();
        for (String row : Files.readAllLines(Path.of(args[1]))) {
            String[] f = row.trim().split("\\s+");
            if (f.length == 8) cells.put(String.join(" ", f[0], f[1], f[2], f[3], f[4]), f);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/glm/mmap", exchange -> {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            in.readShort();
            in.readLong();
            for (int k = 0; k < 4; ++k) in.readUTF();
            in.readByte();
            in.readInt();
            in.readInt();
            int type = in.readInt();
            in.readUTF();
            int cid = in.readInt(), lac = in.readInt(), mnc = in.readInt(), mcc = in.readInt();
            String[] cell = cells.get(type + " " + mcc + " " + mnc + " " + lac + " " + cid);

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            out.writeShort(21);
            out.writeByte(0);
            out.writeInt(cell == null ? 1 : 0);
            if (cell != null) {
                out.writeInt((int) Math.round(Double.parseDouble(cell[5]) * 1e6));
                out.writeInt((int) Math.round(Double.parseDouble(cell[6]) * 1e6));
                out.writeInt(Integer.parseInt(cell[7]));
                out.writeInt(0);
                out.writeUTF("");
            }
            exchange.sendResponseHeaders(200, body.size());
            exchange.getResponseBody().write(body.toByteArray());
            exchange.close();
            System.out.println("mmap " + type + " " + mcc + ":" + mnc + ":" + lac + ":" + cid + (cell == null ? " not found" : " found"));
        });
        server.start();
        System.out.println("MmapServer listening on port " + server.getAddress().getPort());
    }
}
