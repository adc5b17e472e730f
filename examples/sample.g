% A small SUBDUE graph: four triangles of a, b and c hang off a hub; two are joined by p.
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
d 1 2 link
d 2 3 e
d 3 4 e
u 4 2 f
d 1 5 link
d 5 6 e
d 6 7 e
u 7 5 f
d 1 8 link
d 8 9 e
d 9 10 e
u 10 8 f
d 1 11 link
d 11 12 e
d 12 13 e
u 13 11 f
u 4 7 p
