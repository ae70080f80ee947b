V77.20.01Z
^XA
^FX fake firmware image for the printer stand-in^FS
^XZ
