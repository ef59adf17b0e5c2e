// Stand-in for the other terminal maker's SDK (Weipos): its plain printer, which the app opens but
// does not print on.
package cn.weipass.pos.sdk;

public class Printer {
}
