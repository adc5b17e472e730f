% A small SUBDUE graph: four triangles of a, b and c point to a hub; two are joined by p.
% Node 14 has no edge.
v 1 hub
v 2 a
v 3 b
v 4 c
v 5 a
v 6 b
v 7 c
v 8 a
v 9 b
v 10 c
v 11 a
v 12 b
v 13 c
v 14 lone
d 2 1 link
d 2 3 e
d 3 4 e
u 4 2 f
d 5 1 link
d 5 6 e
d 6 7 e
u 7 5 f
d 8 1 link
d 8 9 e
d 9 10 e
u 10 8 f
d 11 1 link
d 11 12 e
d 12 13 e
u 13 11 f
u 4 7 p
